/*
 * Shows a full-screen, two-tab report for one trip. The buyer tab lists Payment items and the
 * debtor tab lists Receipt items, each fetched through AccountRequest with the trip id as owner.
 * show2 stores the trip id and context, then bindViews wires the tabs and opens on the buyer tab.
 * Buyer rows call back into onItemClick, which either confirms and deletes a payment or downloads
 * its file into app storage under a hashed name. Each load replaces its list field and builds a
 * fresh adapter over it, so the list and adapter fields change together.
 */
package co.zaldefen.app.bayaar.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.ApiUrls;
import co.zaldefen.app.bayaar.utilities.App;
import co.zaldefen.app.bayaar.utilities.FileNameHasher;
import co.zaldefen.app.bayaar.utilities.StorageHelper;

import app.chat.packets.AccountRequest;
import app.model.Account;
import app.model.Payment;
import app.model.Receipt;
import app.ui.adapters.PriceReportAdapter;
import app.ui.adapters.PriceReportBuyerAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceReportDialog implements View.OnClickListener, PriceReportAdapter.ItemClickListener, PriceReportBuyerAdapter.ItemClickListener {

    private Dialog dialog;
    private Context context;
    ImageView backButton;
    private RecyclerView recyclerView;
    TextView infoText1, infoText2, infoText3;
    TextView debtorTab, buyerTab;
    /**
     * Owner id for both fetches and the "trip" field of delete requests. It is set in show2.
     */
    int tripId;
    StorageHelper storage;


    /**
     * Replaced wholesale by the load callbacks. deleteItem instead removes from buyerItems in
     * place, the same list the current buyerAdapter holds.
     */
    ArrayList<Receipt> debtItems = new ArrayList<>();
    ArrayList<Payment> buyerItems = new ArrayList<>();

    PriceReportAdapter debtAdapter;
    PriceReportBuyerAdapter buyerAdapter;
    /**
     * True while the debtor tab is chosen. A debt result that arrives after the user has gone back
     * to the buyer tab is dropped, so it cannot replace the buyer list.
     */
    boolean debtTabSelected = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Click from a buyer row; position indexes buyerItems. A tap on the row's cancel button asks
     * for confirmation and then deletes that payment by its getAttempts() value. A tap on any
     * other view downloads the payment's file from the base URL plus getProvider(). The local name
     * is FileNameHasher.hash of the full URL, so if a file with that name already exists the
     * download is skipped.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.btnCancel) {
            cn.pedant.SweetAlert.SweetAlertDialog
                    pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(context, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE);
            pDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.redRUBY_RED));

            pDialog.setConfirmText(context.getString(R.string.yes));
            pDialog.setTitleText(context.getString(R.string.removeCheckList));
            // position was captured when the row was clicked, and deleteItem removes that same
            // position once the server answers.
            pDialog.setConfirmClickListener(sweetAlertDialog -> {
                deleteItem(buyerItems.get(position).getAttempts(), position);
                pDialog.dismiss();
            });

            pDialog.setCancelable(true);
            pDialog.show();
        } else {
            String downloadUrl = ApiUrls.getBaseUrl() + buyerItems.get(position).getProvider();
            File downloadedFile = new File(storage.getStorageDir().getAbsolutePath() + "/" +
                    FileNameHasher.hash(downloadUrl));
            if(!downloadedFile.exists())
                downloadFile(downloadUrl);
        }

    }

    /**
     * Fetches the trip's transfers as Receipt items for the debtor tab. debtItems is cleared at
     * once, but the RecyclerView keeps whatever adapter it had until the result arrives. Errors
     * and progress are ignored, so a failed fetch leaves the previous rows on screen.
     */
    private void loadDebtItems(){
        debtItems.clear();

        AccountRequest.AccountCallback callback = new AccountRequest.AccountCallback() {
            @Override
            public <T> void onSuccess(T result) {
                // Checked when the result arrives rather than when the request is made, because
                // the user may switch tabs in between.
                if (!debtTabSelected) return;
                debtItems = (ArrayList<Receipt>) result;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The trip id is passed on to the adapter as well.
                debtAdapter = new PriceReportAdapter(context, debtItems, tripId);
                recyclerView.setAdapter(debtAdapter);

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {

            }
        };

        HashMap<String, String> authHeader = new HashMap<>();
        authHeader.put(App.authHeader, App.getToken());
        AccountRequest request = new AccountRequest(context);
        request.setHeaders(authHeader);
        request.setOwnerId(String.valueOf(tripId));
        request.setCallback(callback);

        request.fetchTransfers();
    }

    /**
     * Downloads url into the storage directory under FileNameHasher.hash(url), the same name
     * onItemClick checks, so a completed download is not fetched again. Completion and failure are
     * each reported with a long Toast, and the failure Toast shows the error detail.
     */
    private void downloadFile(String url){
        HashMap<String, String> map = new HashMap<>();
        map.put(App.authHeader, App.getToken());

        String variable = "downloadFile: " + storage.getStorageDir().getAbsolutePath() + "/" + FileNameHasher.hash(url);

        ANRequest.DownloadBuilder downloadRequest =
                AndroidNetworking.download(url,  storage.getStorageDir().getAbsolutePath() + "/",
                        FileNameHasher.hash(url));
        downloadRequest.setTag("downloadTest");
        downloadRequest.setPriority(Priority.MEDIUM);
        ANRequest request = downloadRequest.build();

        request.setDownloadProgressListener((DownloadProgressListener) (bytesDownloaded, totalBytes) -> {
            // Multiplying before dividing keeps the integer division from rounding to 0. For
            // example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
            long progress = bytesDownloaded * 100 / totalBytes;
        });

        request.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                Toast.makeText(context, "File Downloaded to " +  storage.getStorageDir().getAbsolutePath() + "/" + FileNameHasher.hash(url), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(ANError error) {
                String errorMessage = "onError: " + error.getErrorBody();
                String errorDetail = "onError: " + error.getErrorDetail();
                Toast.makeText(context, "Download failed: " + error.getErrorDetail(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server to remove the item with category id id, sending {"trip": tripId} as the
     * body. On success, or on an onError call whose message is null, the row at position is
     * removed from buyerItems and the adapter is notified. For example, deleting position 2 of 5
     * shifts the old rows 3 and 4 up. Any non-null error leaves the list untouched.
     */
    private void deleteItem(int id, final int position){
        AccountRequest.AccountCallback callback = new AccountRequest.AccountCallback() {
            @Override
            public <T> void onSuccess(T result) {
                buyerItems.remove(position);
                buyerAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {
                if (error == null){
                    buyerItems.remove(position);
                    buyerAdapter.notifyItemRemoved(position);
                }
            }
        };

        HashMap<String, String> authHeaders = new HashMap<>();
        authHeaders.put(App.authHeader, App.getToken());

        JSONObject data = new JSONObject();
        try {
            data.put("trip", tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountRequest request = new AccountRequest(context);
        request.setCallback(callback);
        request.setHeaders(authHeaders);
        request.setBody(data);
        request.setCategoryId(String.valueOf(id));
        request.submitToCategory();
    }

    /**
     * Builds and shows the full-screen report for tripId. tripId and context are stored before
     * bindViews, because bindViews reads both for StorageHelper, for resources and for the first
     * buyer fetch.
     */
    public void show2(Activity activity, ArrayList<Account> transfers, Context context, int tripId) {
        dialog = new Dialog(activity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_price_report);

        this.tripId = tripId;
        this.context = context;

        bindViews();

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    /**
     * Looks up the views and wires the back button and both tabs. It then starts on the buyer tab:
     * it fetches buyer items and applies the same labels and styling as a buyer tab tap, with
     * debtTabSelected still false.
     */
    private void bindViews() {
        storage = new StorageHelper(context);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.rcvReport);
        infoText1 = (TextView) dialog.findViewById(R.id.txtDialogInfo1);
        infoText2 = (TextView) dialog.findViewById(R.id.txtDialogInfo2);
        infoText3 = (TextView) dialog.findViewById(R.id.txtDialogInfo3);
        buyerTab = (TextView) dialog.findViewById(R.id.txtTab2);
        debtorTab = (TextView) dialog.findViewById(R.id.txtTab1);
        backButton = (ImageView) dialog.findViewById(R.id.imgBack);

        backButton.setOnClickListener(view -> dialog.dismiss());

        // Debtor tab: relabels the three column headers and marks this tab selected with the
        // highlight background and colorFont text. The other tab is cleared with white text, and
        // setBackgroundResource(0) removes its background. debtTabSelected is set before loading,
        // so the result is not dropped.
        debtorTab.setOnClickListener(view -> {
            infoText1.setText(context.getResources().getString(R.string.debtor));
            infoText2.setText(context.getResources().getString(R.string.expense));
            infoText3.setText(context.getResources().getString(R.string.creditor));
            debtorTab.setBackground(context.getResources().getDrawable(R.drawable.background_expence_item_selected));
            debtorTab.setTextColor(context.getResources().getColor(R.color.colorFont));
            buyerTab.setTextColor(context.getResources().getColor(R.color.white));
            buyerTab.setBackgroundResource(0);
            debtTabSelected = true;
            loadDebtItems();

        });

        // Buyer tab: clears debtTabSelected first so that a pending debt result is ignored, then
        // loads and restyles as the mirror of the debtor tab.
        buyerTab.setOnClickListener(view -> {
            debtTabSelected = false;
            loadBuyerItems(tripId);
            infoText1.setText(context.getResources().getString(R.string.buyer));
            infoText2.setText(context.getResources().getString(R.string.postTitle));
            infoText3.setText(context.getResources().getString(R.string.expense));
            buyerTab.setBackground(context.getResources().getDrawable(R.drawable.background_expence_item_selected));
            buyerTab.setTextColor(context.getResources().getColor(R.color.colorFont));
            debtorTab.setTextColor(context.getResources().getColor(R.color.white));
            debtorTab.setBackgroundResource(0);

        });

        loadBuyerItems(tripId);
        infoText1.setText(context.getResources().getString(R.string.buyer));
        infoText2.setText(context.getResources().getString(R.string.postTitle));
        infoText3.setText(context.getResources().getString(R.string.expense));
        buyerTab.setBackground(context.getResources().getDrawable(R.drawable.background_expence_item_selected));
        buyerTab.setTextColor(context.getResources().getColor(R.color.colorFont));
        debtorTab.setTextColor(context.getResources().getColor(R.color.white));
        debtorTab.setBackgroundResource(0);


    }

    /**
     * Fetches the trip's payment list for the buyer tab. On success it replaces buyerItems,
     * installs a new PriceReportBuyerAdapter and routes its clicks to onItemClick. Errors and
     * progress are ignored.
     */
    private void loadBuyerItems(int tripId){

        AccountRequest.AccountCallback callback = new AccountRequest.AccountCallback() {
            @Override
            public <T> void onSuccess(T result) {
                buyerItems = (ArrayList<Payment>) result;
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                buyerAdapter = new PriceReportBuyerAdapter(context, buyerItems);
                recyclerView.setAdapter(buyerAdapter);
                buyerAdapter.setItemClickListener((view, position) -> onItemClick(view, position));

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(String error) {

            }
        };

        HashMap<String, String> authHeader = new HashMap<>();
        authHeader.put(App.authHeader, App.getToken());
        AccountRequest request = new AccountRequest(context);
        request.setHeaders(authHeader);
        request.setOwnerId(String.valueOf(tripId));
        request.setCallback(callback);

        request.fetchList();
    }
}
