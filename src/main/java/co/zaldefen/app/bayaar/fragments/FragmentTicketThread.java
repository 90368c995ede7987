/*
 * Shows the message thread of one support ticket, whose id arrives as param1 through newInstance.
 * bindViews starts the shimmer, binds the adapter to threads and requests the thread by path. The
 * response's detail entries become Booking rows. Tapping a row swaps the fragmentTicket container
 * to AnswerTicketFragment for that message and pushes the change onto the back stack. The paging
 * fields canLoadMore, ticketCount and query gate further fetchThreads calls the same way as in the
 * ticket list.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.chat.packets.ApiRequest2;
import app.model.Booking;
import app.ui.adapters.TicketThreadAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTicketThread extends Fragment implements TicketThreadAdapter.ThreadClickListener {
    /**
     * Ticket id sent as the request path; while it is null, fetchThreads sends nothing and the
     * shimmer keeps running.
     */
    private String threadId;
    RecyclerView threadList;
    TicketThreadAdapter threadAdapter;
    ShimmerFrameLayout shimmerLayout;
    private boolean canLoadMore = true;
    private int ticketCount = 0;

    private String query = "";
    /**
     * Fetches only when query holds text after an '='. It passes the piece between the first and
     * second '=', and an empty query yields one piece and no request.
     */
    private void loadNextPage() {
        ticketCount = threads.size();
        // the next-page link carries the page value after '='
        if (query.split("=").length > 1) {
            fetchThreads(query.split("=")[1]);
        }
    }

    public FragmentTicketThread() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View view) {

        threadList = view.findViewById(R.id.rcvShowTicketThread);
        shimmerLayout = view.findViewById(R.id.shimmer_loading_container);
        shimmerLayout.setShimmer(new Shimmer.AlphaHighlightBuilder()
                .setDirection(2)
                .setHighlightAlpha(0.7F)
                .build());
        shimmerLayout.startShimmer();

        threadList.addOnScrollListener(new RecyclerView.OnScrollListener()
                                             {
                                                 @Override
                                                 public void onScrollStateChanged(RecyclerView view, int newState) {
                                                     super.onScrollStateChanged(view, newState);
                                                 }

                                                 @Override
                                                 public void onScrolled(RecyclerView view, int dx, int dy) {
                                                     if (canLoadMore) {
                                                         if (dy > 0) {
                                                             int visibleItemCount = view.getLayoutManager().getChildCount();
                                                             int totalItemCount = view.getLayoutManager().getItemCount();
                                                             int firstVisibleItemPosition = ((LinearLayoutManager)
                                                                     view.getLayoutManager()).findFirstVisibleItemPosition();

                                                             // Triggers when the last item is visible while
                                                             // scrolling down; for example, first visible
                                                             // position 8 plus 4 visible children reaches a total
                                                             // of 12. The flag is cleared first so further scroll
                                                             // events don't queue duplicate loads.
                                                             if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                                                                 canLoadMore = false;
                                                                 loadNextPage();
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
        );

        threadList.setLayoutManager(new LinearLayoutManager(getContext()));
        threadAdapter = new TicketThreadAdapter(getContext(), threads);
        threadAdapter.setOnItemClickListener(this);
        threadList.setAdapter(threadAdapter);

        fetchThreads("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            threadId = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }

    }

    /**
     * Stores param2 next to the id, but onCreate reads only param1 back into a field.
     */
    public static FragmentTicketThread newInstance(String tid, String param2) {
        FragmentTicketThread fragment = new FragmentTicketThread();
        Bundle args = new Bundle();
        args.putString("param1", tid);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container != null) {
            // Empties the container first so that earlier views there don't remain beneath this
            // layout.
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_ticket_thread, container,false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Backs the adapter by reference; each response appends to it before a refresh, so rows build
     * up across fetches.
     */
    ArrayList<Booking> threads = new ArrayList<>();
    @Override
    public void onItemClick(View view, int position) {
        // Hands AnswerTicketFragment the ticket id, the message's id (held in quantity) and its
        // text (held in code) as strings. addToBackStack lets Back restore this thread, and the
        // custom animations cover both the forward and the pop transitions.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.replace(R.id.fragmentTicket, AnswerTicketFragment.newInstance(threadId, String.valueOf(threads.get(position).getQuantity()), String.valueOf(threads.get(position).getCode())));
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    /**
     * canLoadMore is reopened both before the request and in its result whenever a
     * scroll-triggered load has recorded a nonzero count.
     */
    private void fetchThreads(String page) {

        if (ticketCount > 0) {
            canLoadMore = true;
        }


        ApiRequest2.ResponseCallback responseCallback = new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T obj) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(String.valueOf(obj));
                    // Rows are read only when message equals "Found", and they come from the
                    // details array inside result.
                    if (jObj.has("message")) {
                        if (jObj.getString("message").equals("Found")) {
                            JSONArray jArray = jObj.getJSONObject("result").getJSONArray("details");
                            for (int i = 0; i < jArray.length(); i++) {
                                Booking book = new Booking();
                                // Fields map onto Booking as they stand: id to quantity, message
                                // to code, ticket to sequence, attachments to title, user to
                                // position.
                                book.setQuantity(jArray.getJSONObject(i).getInt("id"));
                                book.setCode(jArray.getJSONObject(i).getString("message"));
                                book.setSequence(jArray.getJSONObject(i).getInt("ticket"));
                                book.setTitle(jArray.getJSONObject(i).getString("attachments"));
                                book.setPosition(jArray.getJSONObject(i).getInt("user"));
                                threads.add(book);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The full refresh runs even when parsing stopped partway, so entries added before
                // a JSONException still appear.
                threadAdapter.notifyDataSetChanged();
                if (ticketCount > 0) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onError(String msg) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int value) {
            }
        };

        HashMap<String, String> headers = new HashMap<>();
        headers.put(App.authHeader, App.getToken());

        if (threadId != null) {
            ApiRequest2 apiRequest = new ApiRequest2(Objects.requireNonNull(getContext()));
            apiRequest.setCallback(responseCallback);
            apiRequest.setTag(headers);
            apiRequest.setToken("getTickets");
            apiRequest.setPath(threadId);
            apiRequest.fetchByPath();
        }
    }
}
