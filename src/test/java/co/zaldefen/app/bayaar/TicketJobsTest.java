/*
 * Walks the support flow as a user would: through the home screen's drawer into the ticket list,
 * the new-ticket form and a ticket's thread, checking both the screen's texts and what the backend
 * recorded. Each test makes a fresh Program, signs in and seeds tickets, messages and files
 * through program.backend.tickets before opening any screen. openSupport is the shared route in,
 * openThread adds a tap on the first ticket row, and attach goes through the file picker with a
 * document built by Program.pickable. Before asserting, tests wait with program.until, either for
 * visible texts or for the networking client to have no calls running.
 */
package co.zaldefen.app.bayaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;
import backend.Tickets;
import co.zaldefen.app.bayaar.activities.ActivityMain;
import co.zaldefen.app.bayaar.activities.ActivityShowTicketThread;
import co.zaldefen.app.bayaar.activities.ActivitySupport;

/**
 * Support tickets: from the drawer's support entry the user lists their tickets page by
 * page, opens a ticket with a file, reads a thread with its files and answers it.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

    @Test
    public void theDrawersSupportEntryListsOwnTicketsWithTheirStatusPageByPage() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        // Twelve tickets are more than one page; the ticket opened by a second account, in another
        // category, must never appear in this user's list.
        for (int i = 1; i <= 12; i++) {
            program.backend.tickets.open(program.backend, user, "تیکت " + i, 1, "متن " + i);
        }
        Backend.User other = program.backend.addUser("+989120000001", "secret", true);
        program.backend.tickets.open(program.backend, other, "تیکت دیگری", 2, "متن");
        ActivitySupport support = openSupport(program);

        RecyclerView list = support.findViewById(R.id.rcvSupportTickets);
        // Ticket 12 on the first page means the list starts from the latest ticket; the status
        // text shows that rows are fully bound.
        program.until(() -> Program.texts(list).contains("تیکت 12") && Program.texts(list).contains("وضعیت:در انتظار پاسخ"));
        // A page holds ten rows, which leaves two for the next page.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling past the end of the first page starts loading the next one.
        list.scrollBy(0, 100000);
        // scrolling on at the end while the page loads asks for it once
        list.scrollBy(0, -50);
        list.scrollBy(0, 100000);
        // Ten plus the remaining two; the later check that the count is still 12 shows the page
        // was not loaded twice.
        program.until(() -> list.getAdapter().getItemCount() == 12);
        // The last row holds the first ticket opened, since the list runs latest first.
        list.scrollToPosition(11);
        program.until(() -> Program.texts(list).contains("تیکت 1"));
        assertFalse(Program.texts(list).contains("تیکت دیگری"));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewTicketGoesOutInTheChosenCategoryWithAPickedFile() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        ActivitySupport support = openSupport(program);

        support.findViewById(R.id.fabNewTicket).performClick();
        // The form loads its three categories from the backend before any chip can be picked.
        program.until(() -> Program.texts(support.findViewById(R.id.svTicketCategory)).equals(List.of("فنی", "مالی", "پیشنهاد")));
        // segmentTwo, the second chip, is stored by the backend as category 2.
        support.findViewById(R.id.segmentTwo).performClick();
        Program.type(support, R.id.edtTicketSubject, "پرداخت ناموفق");
        Program.type(support, R.id.edtTicketDescription, "پول کم شد ولی سفر ثبت نشد");
        attach(program, support, "receipt.pdf", "%PDF-1.4 receipt");
        program.until(() -> Program.texts(support.findViewById(R.id.rcvAttachments)).contains("receipt.pdf"));
        support.findViewById(R.id.btnSendTicket).performClick();

        // The ticket list only returns after sending; the null check keeps texts from being called
        // while the form still replaces it.
        program.until(() -> support.findViewById(R.id.rcvSupportTickets) != null
                && Program.texts(support.findViewById(R.id.rcvSupportTickets)).contains("پرداخت ناموفق"));
        // This user's only ticket, so index 0 is the one just sent.
        JSONObject ticket = program.backend.tickets.of(user).get(0);
        assertEquals(2, ticket.getInt("category"));
        // The description becomes the thread's first message, whose files hold the id of the
        // uploaded file.
        Tickets.Message first = program.backend.tickets.threads.get(ticket.getInt("id")).get(0);
        assertEquals("پول کم شد ولی سفر ثبت نشد", first.text);
        // The bytes stored under that id must match the picked content, compared as UTF-8 text.
        assertEquals("%PDF-1.4 receipt", new String(program.backend.files.get(first.files.get(0)), StandardCharsets.UTF_8));
    }

    @Test
    public void aTicketsThreadShowsItsMessagesWithTheirFiles() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        Backend.User agent = program.backend.addUser("+989120000002", "secret", true);
        Tickets tickets = program.backend.tickets;
        int id = tickets.open(program.backend, user, "سفر لغو شد", 1, "چرا سفرم لغو شد؟").getInt("id");
        // Each message gets one file: trip.png on the user's opening message and refund.pdf on the
        // agent's answer.
        tickets.attach(program.backend, tickets.threads.get(id).get(0), "trip.png", "png".getBytes(StandardCharsets.UTF_8));
        Tickets.Message answer = tickets.add(program.backend, id, agent.id(), "راهنما بیمار شد؛ هزینه برمی‌گردد");
        tickets.attach(program.backend, answer, "refund.pdf", "pdf".getBytes(StandardCharsets.UTF_8));

        ActivityShowTicketThread thread = openThread(program, "سفر لغو شد");
        // Exact order: each message's text followed by its file name, with one extra label row
        // before the agent's answer.
        program.until(() -> Program.texts(thread.findViewById(R.id.rcvShowTicketThread)).equals(List.of(
                "چرا سفرم لغو شد؟", "trip.png", "پشتیبانی", "راهنما بیمار شد؛ هزینه برمی‌گردد", "refund.pdf")));
    }

    @Test
    public void anAnswerWithAFileJoinsTheThread() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        Backend.User agent = program.backend.addUser("+989120000002", "secret", true);
        Tickets tickets = program.backend.tickets;
        int id = tickets.open(program.backend, user, "بازپرداخت", 2, "پول کی برمی‌گردد؟").getInt("id");
        // An agent answer comes first, so the user's reply becomes the third message.
        tickets.add(program.backend, id, agent.id(), "فاکتور را بفرستید");

        ActivityShowTicketThread thread = openThread(program, "بازپرداخت");
        thread.findViewById(R.id.fabNewTicket).performClick();
        // The send button only exists once the answer form is attached.
        program.until(() -> thread.findViewById(R.id.btnSendTicket) != null);
        Program.type(thread, R.id.edtTicketDescription, "فاکتور پیوست شد");
        attach(program, thread, "invoice.pdf", "%PDF-1.4 invoice");
        thread.findViewById(R.id.btnSendTicket).performClick();

        program.until(() -> thread.findViewById(R.id.rcvShowTicketThread) != null
                && Program.texts(thread.findViewById(R.id.rcvShowTicketThread)).containsAll(List.of("فاکتور پیوست شد", "invoice.pdf")));
        List<Tickets.Message> messages = tickets.threads.get(id);
        // The opening message, the agent's answer and the user's reply.
        assertEquals(3, messages.size());
        assertEquals("%PDF-1.4 invoice", new String(program.backend.files.get(messages.get(2).files.get(0)), StandardCharsets.UTF_8));
        // After the user's reply the ticket's status must be WAITING.
        assertEquals(Tickets.WAITING, tickets.tickets.get(id).getInt("status"));
    }

    @Test
    public void aTicketSentWithoutASubjectIsRefusedAndTheFormKeepsItsText() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        ActivitySupport support = openSupport(program);
        support.findViewById(R.id.fabNewTicket).performClick();
        program.until(() -> Program.texts(support.findViewById(R.id.svTicketCategory)).contains("فنی"));
        EditText description = support.findViewById(R.id.edtTicketDescription);
        description.setText("برنامه بسته می‌شود");
        support.findViewById(R.id.btnSendTicket).performClick();
        // Waits until the networking library's OkHttp client has no call in flight, so whatever
        // the click sent has ended before the form is checked.
        program.until(() -> AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);

        // Refused send: the typed description stays in its field and the backend stores no ticket.
        assertEquals("برنامه بسته می‌شود", description.getText().toString());
        assertTrue(program.backend.tickets.of(user).isEmpty());
        Program.type(support, R.id.edtTicketSubject, "خطای برنامه");
        support.findViewById(R.id.btnSendTicket).performClick();
        program.until(() -> support.findViewById(R.id.rcvSupportTickets) != null
                && Program.texts(support.findViewById(R.id.rcvSupportTickets)).contains("خطای برنامه"));
        assertEquals(1, program.backend.tickets.of(user).size());
    }

    @Test
    public void withOnlyTwoCategoriesOfferedSendingOpensNoTicketAndTheFormStays() throws Exception {
        Program program = new Program();
        Backend.User user = program.signIn();
        // the backend offers two categories only: none can be chosen, so send opens no ticket
        program.backend.tickets.categories.remove(3);
        ActivitySupport support = openSupport(program);
        support.findViewById(R.id.fabNewTicket).performClick();
        // Both together: the form is in place and its category request has come back.
        program.until(() -> support.findViewById(R.id.btnSendTicket) != null
                && AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);
        Program.type(support, R.id.edtTicketSubject, "پرداخت ناموفق");
        Program.type(support, R.id.edtTicketDescription, "پول کم شد ولی سفر ثبت نشد");
        support.findViewById(R.id.btnSendTicket).performClick();
        program.until(() -> AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);

        // No chips, no ticket list, the subject kept and nothing stored: the send opened no
        // ticket.
        assertTrue(Program.texts(support.findViewById(R.id.svTicketCategory)).isEmpty());
        assertEquals(null, support.findViewById(R.id.rcvSupportTickets));
        assertEquals("پرداخت ناموفق", Program.text(support, R.id.edtTicketSubject));
        assertTrue(program.backend.tickets.of(user).isEmpty());
    }

    /** Signed in, from the home screen's drawer to the support screen. */
    private static ActivitySupport openSupport(Program program) {
        // the storage access the home screen asks for, as the user grants it
        Program.allowStorage();
        // Opened by class with the user already signed in.
        Activity main = program.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        // The menu icon opens the drawer, whose support entry starts ActivitySupport;
        // program.until returns it once shown.
        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.layoutMenuSupport).performClick();
        return program.until(ActivitySupport.class);
    }

    /** From the drawer to the support screen, then into the ticket with the given title. */
    private static ActivityShowTicketThread openThread(Program program, String title) {
        ActivitySupport support = openSupport(program);
        RecyclerView list = support.findViewById(R.id.rcvSupportTickets);
        program.until(() -> Program.texts(list).contains(title));
        // Clicks the first row once the title appears, so the title has to be on the top ticket,
        // as it is when the user has a single ticket.
        program.row(list, 0).performClick();
        return program.until(ActivityShowTicketThread.class);
    }

    /** Picks a file through the file picker, as the user chooses a document the system offers. */
    private static void attach(Program program, Activity screen, String name, String content) throws Exception {
        // The add-file button opens the picker, and pickFile answers it with a document of the
        // given name and UTF-8 bytes.
        screen.findViewById(R.id.btnAddFile).performClick();
        program.pickFile(screen, Program.pickable(name, content.getBytes(StandardCharsets.UTF_8)));
    }
}
