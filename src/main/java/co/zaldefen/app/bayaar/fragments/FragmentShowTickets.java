/*
 * Lists the user's support tickets page by page, with a shimmer placeholder shown until the first
 * response arrives. bindViews fetches the first page. When the last item comes on screen during a
 * downward scroll, the scroll listener clears canLoadMore and calls loadNextPage, which passes the
 * page value from the stored next link to fetchTickets. Each response appends parsed tickets and
 * stores the new next link in query. Tapping a row opens ActivityShowTicketThread for that ticket.
 */
package co.zaldefen.app.bayaar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.activities.ActivityShowTicketThread;
import co.zaldefen.app.bayaar.utilities.App;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.chat.packets.ApiRequest2;
import app.model.Schedule;
import app.ui.adapters.SupportTicketAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShowTickets extends Fragment implements SupportTicketAdapter.TicketClickListener {
    RecyclerView ticketList;
    SupportTicketAdapter ticketAdapter;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Keeps page requests from overlapping: it is cleared when a load is triggered and set again
     * by the fetch result only when ticketCount > 0. When query holds no page value, loadNextPage
     * fetches nothing and the flag stays false, so scrolling stops requesting.
     */
    private boolean canLoadMore = true;
    /**
     * Next-page link from the last response, or empty when the server sent "null" for next.
     */
    private String query = "";
    /**
     * Ticket count at the moment the last scroll-triggered load began; zero until the first one.
     */
    private int ticketCount = 0;
    ArrayList<Schedule> tickets = new ArrayList<>();

    /**
     * For a query ending in "page=3" the split gives two pieces and "3" is fetched; only the text
     * between the first and second '=' is used. An empty query splits into one piece, so nothing
     * is requested.
     */
    private void loadNextPage() {
        ticketCount = tickets.size();
        // the next-page link carries the page value after '='
        if (query.split("=").length > 1) {
            fetchTickets(query.split("=")[1]);
        }
    }

    public FragmentShowTickets() {
        // Required empty public constructor
    }

    public static FragmentShowTickets newInstance() {
        FragmentShowTickets fragment = new FragmentShowTickets();
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View view) {

        ticketList = view.findViewById(R.id.rcvSupportTickets);
        shimmerLayout = view.findViewById(R.id.shimmer_loading_container);
        shimmerLayout.setShimmer(new Shimmer.AlphaHighlightBuilder()
                .setDirection(2)
                .setHighlightAlpha(0.7F)
                .build());
        shimmerLayout.startShimmer();

        ticketList.addOnScrollListener(new RecyclerView.OnScrollListener()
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

                                                             // Fires when the last adapter position is on screen.
                                                             // With 5 visible children starting at position 15 of
                                                             // 20 items, 15 + 5 = 20 ≥ 20 and the next page is
                                                             // requested; the flag is cleared first so further
                                                             // scroll events don't start duplicates.
                                                             if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                                                                 canLoadMore = false;
                                                                 loadNextPage();
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
        );

        ticketList.setLayoutManager(new LinearLayoutManager(getContext()));
        ticketAdapter = new SupportTicketAdapter(getContext(), tickets);
        ticketAdapter.setOnItemClickListener(this);
        ticketList.setAdapter(ticketAdapter);

        fetchTickets("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container != null) {
            // Empties the container first so that any views it already holds don't stay under this
            // layout.
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_show_tickets, container,false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onItemClick(View view, int position) {
        openTicket(tickets.get(position));
    }

    private void openTicket(Schedule ticket) {
        Intent intent = new Intent(getActivity(), ActivityShowTicketThread.class);
        // Passes the ticket's getId value as the TICKET_ID extra.
        intent.putExtra("TICKET_ID", ticket.getId());
        startActivity(intent);
    }

    private void fetchTickets(String page) {

        // Captured before the request, so the range notified later covers exactly the tickets this
        // response appends.
        final int start = tickets.size();

        ApiRequest2.ResponseCallback responseCallback = new ApiRequest2.ResponseCallback() {
            @Override
            public <T> void onResult(T obj) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(String.valueOf(obj));
                    // Only a paged response carrying "count" is parsed. A literal "null" in next
                    // clears query, so no further page is requested.
                    if (jObj.has("count")) {
                        if (!jObj.getString("next").equals("null")) {
                            query = jObj.getString("next");
                        } else {
                            query = "";
                        }
                        JSONArray jArray = jObj.getJSONArray("results");
                        // Fields map onto Schedule as they stand: id to hour, title to venue, user
                        // to duration, date_created to note, status to minute.
                        for (int i = 0; i < jArray.length(); i++) {
                            Schedule sch = new Schedule();
                            sch.setHour(jArray.getJSONObject(i).getInt("id"));
                            sch.setVenue(jArray.getJSONObject(i).getString("title"));
                            sch.setDuration(jArray.getJSONObject(i).getInt("user"));
                            sch.setDuration(jArray.getJSONObject(i).getInt("user"));
                            sch.setNote(jArray.getJSONObject(i).getString("date_created"));
                            sch.setMinute(jArray.getJSONObject(i).getInt("status"));
                            tickets.add(sch);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so tickets added before the failing entry are
                // still shown.
                ticketAdapter.notifyItemRangeInserted(start, tickets.size() - start);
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

        ApiRequest2 apiRequest = new ApiRequest2(Objects.requireNonNull(getContext()));
        apiRequest.setCallback(responseCallback);
        apiRequest.setTag(headers);
        apiRequest.setPage(page);
        apiRequest.setToken("getTickets");
        apiRequest.fetchPage();
    }
}
