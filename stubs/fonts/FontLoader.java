// Stand-in for a library internal (font loading): the callback a loaded typeface is handed to.
package fonts;

import android.graphics.Typeface;

public final class FontLoader {
    private FontLoader() {
    }

    public interface Callback {
        void onTypefaceLoaded(Typeface typeface);
    }
}
