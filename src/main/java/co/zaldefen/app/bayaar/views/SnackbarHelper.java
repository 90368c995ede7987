package co.zaldefen.app.bayaar.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.zaldefen.app.bayaar.R;
import co.zaldefen.app.bayaar.utilities.App;

import com.google.android.material.snackbar.Snackbar;

/**
 * Custom snackbar to show the error or success or info messages, the view parent should be specified by
 * passing as an argument.
 */
public class SnackbarHelper {
    //Static method to show snack bar to the page
    public static void showSnackbar(ViewGroup parent, String message, int messageColor) {
        // Make snackbar and set it's message to empty text first
        Snackbar snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_LONG);

        // This relies on the Material Snackbar's view being a SnackbarLayout.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

        //Get the text view of the snackbar and hide it, the message is shown by the custom view
        TextView textView = layout.findViewById(R.id.snackbar_text);
        // INVISIBLE, unlike GONE, keeps the space of the default text view in the layout.
        textView.setVisibility(View.INVISIBLE);

        // Inflate the custom layout from XML for the snackbar
        View snackbarView = App.inflater.inflate(R.layout.snackbar_message, null);

        //Initialise the textview of the custom snackbar and set the message to the text
        TextView txtSnackMessage=(TextView) snackbarView.findViewById(R.id.txtSnackMessage);
        txtSnackMessage.setText(message);
        // A color of 0 keeps the custom layout's own text color, so fully transparent black cannot
        // be requested.
        if(messageColor!=0){
            txtSnackMessage.setTextColor(messageColor);
        }

        //Defining the padding for snackbar
        layout.setPadding(2, 2, 2, 2);
        // Add the custom view to the snackbar view at index 0
        layout.addView(snackbarView, 0);
        // The custom view was added at index 0, so it comes before the default children.
        snackbar.show();
    }
}
