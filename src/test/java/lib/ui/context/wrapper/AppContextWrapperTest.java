package lib.ui.context.wrapper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ui.text.font.util.FontCache;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContextWrapperTest {

    private static TextView inflateRow() {
        Application app = RuntimeEnvironment.getApplication();
        View row = LayoutInflater.from(new AppContextWrapper(app)).inflate(R.layout.z, null);
        return (TextView) row.findViewById(R.id.ri);
    }

    @Test
    public void inflatedTextGetsTheAppFont() {
        FontCache.load("fonts/OpenSans-Light-bold.ttf");
        Typeface font = FontCache.get(RuntimeEnvironment.getApplication());
        assertNotNull(font);
        assertSame(font, inflateRow().getTypeface());
    }

    @Test
    public void unreadableFontLeavesTheSystemFont() {
        FontCache.load("fonts/missing.ttf");
        assertNull(FontCache.get(RuntimeEnvironment.getApplication()));
        FontCache.load("fonts/OpenSans-Light-bold.ttf");
        Typeface appFont = FontCache.get(RuntimeEnvironment.getApplication());
        FontCache.load("fonts/missing.ttf");
        assertNotSame(appFont, inflateRow().getTypeface());
    }
}
