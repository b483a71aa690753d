// Stand-in for a library internal (component activity): routes the platform's back callback to a BackDispatcher.
package activity;

import android.app.Activity;
import android.window.OnBackInvokedDispatcher;

public class BaseComponentActivity extends Activity {
    public void addObserverForBackInvoker(BackDispatcher dispatcher) {
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, dispatcher::onBackPressed);
    }
}
