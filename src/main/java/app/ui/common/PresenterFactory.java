/*
 * Hands out a builder bound to one Context. Each builder call creates a fresh presenter with that
 * context, which the caller then configures and shows.
 */
package app.ui.common;

import android.content.Context;

/**
 * Entry point for building error presenters.
 */

public class PresenterFactory {
    public static PresenterBuilder builder(Context context) {
        return new PresenterBuilder(context);
    }

    public static class PresenterBuilder {
        private Context context;

        /**
         * Package-private, so outside code gets a builder through builder().
         */
        PresenterBuilder(Context context) {
            this.context = context;
        }

        public ErrorCodePresenter errorCodePresenter() {
            return new ErrorCodePresenter(context);
        }

        public JsonErrorPresenter jsonErrorPresenter() {
            return new JsonErrorPresenter(context);
        }
    }
}
