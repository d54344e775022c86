package lib.ui.context.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lib.ui.text.font.FontApplier;

/**
 * Wraps an activity's base context so that its layout inflater puts the application's font on
 * every framework text view (TextView, Button, EditText ...) it inflates.
 */
public class AppContextWrapper extends ContextWrapper {
    private LayoutInflater inflater;

    public AppContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new FontLayoutInflater(LayoutInflater.from(getBaseContext()), this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    static class FontLayoutInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        FontLayoutInflater(LayoutInflater original, Context context) {
            super(original, context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new FontLayoutInflater(this, newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            View view = null;
            for (String prefix : PREFIXES) {
                try {
                    view = createView(name, prefix, attrs);
                    if (view != null) {
                        break;
                    }
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            if (view == null) {
                view = super.onCreateView(name, attrs);
            }
            if (view instanceof TextView) {
                FontApplier.applyFont(getContext(), (TextView) view);
            }
            return view;
        }
    }
}
