/*
 * Caches one downscaled screenshot and a title per tab, in a list whose positions follow the tab
 * controller's indices. Once init has registered the instance, the controller calls back into it:
 * inserts shift later slots, removals drop a slot, and updates replace one slot in place. Inserts
 * and updates pass through storeThumbnail, which pads or shifts the list, drops one entry once 30
 * are held, and stores a half-size ARGB_4444 copy. Readers ask for a title or bitmap by index and
 * get a blank white bitmap when a slot is empty. Reads by index and the insert, update and remove
 * paths lock on the instance.
 */
package com.drarivik.browser.tabswitch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailCache
        implements KTabController.ThumbDelegate
{
    /**
     * Created lazily by getInstance; init must run before any method that reaches the tab
     * controller or the resources.
     */
    private static ThumbnailCache instance;
    //截图的数目
    private int cachedCount = 0;
    private KTabController tabController;
    /**
     * Slot i holds the title and bitmap for controller tab i, or null when nothing is cached
     * there; the list may be shorter than the tab count.
     */
    private ArrayList<Pair<String, Bitmap>> entries = new ArrayList<Pair<String, Bitmap>>( 60 );

    private Bitmap blankBitmap = null;
    private Resources resources;

    /**
     * While this is true, insertThumb and updateThumb leave the cache untouched.
     */
    private boolean suspended = false;

    public static synchronized ThumbnailCache getInstance()
    {
        if ( instance == null )
        {
            instance = new ThumbnailCache();
        }
        return instance;
    }


    /**
     * Registers this cache as the controller's thumb delegate, so the controller's insert, update,
     * remove and clear callbacks land here; the resources supply fallback titles.
     */
    public void init( KTabController tabController, Context context )
    {
        assert this.tabController == null && tabController != null;
        this.tabController = tabController;
        this.tabController.setThumbDelegate( this );
        resources = context.getResources();
    }

    /**
     * 获取当前展示页的截图并缓存
     */
    public Bitmap getCurrentThumbnail()
    {
        synchronized ( this )
        {
            int index = tabController.getCurrentIndex();
            String title = getTitleAt( index );
            // The caller gets the scaled screenshot itself while the cache stores its own
            // half-size copy, so this bitmap is not recycled here.
            Bitmap bitmap = createThumbnail( index );
            if ( bitmap != null )
            {
                storeThumbnail( index, title, bitmap, false );
            }

            return bitmap;
        }
    }

    public String getTitle( int index )
    {
        synchronized ( this )
        {
            String title = null;
            if ( index >= 0 && index < entries.size() && entries.get( index ) != null )
            {
                title = entries.get( index ).first;
            }
            return title;
        }
    }

    /**
     * 获取指定页的截图
     */
    public Bitmap getThumbnail( int index )
    {
        Bitmap thumbnail = null;
        synchronized ( this )
        {
            if ( index >= 0 && index < entries.size() && entries.get( index ) != null )
            {
                thumbnail = entries.get( index ).second;
            }
        }
        // Empty or out-of-range slots yield the shared 1x1 white bitmap rather than null.
        if ( thumbnail == null )
        {
            thumbnail = getBlankBitmap();
        }
        return thumbnail;
    }

    private Bitmap getBlankBitmap()
    {
        if ( blankBitmap != null )
        {
            return blankBitmap;
        }
        // Built once on first use and reused for every empty slot.
        Bitmap bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_4444 );
        Canvas canvas = new Canvas( bitmap );
        canvas.drawColor( 0xFFFFFFFF );
        blankBitmap = bitmap;
        return blankBitmap;
    }

    public void setSuspended( boolean suspended )
    {
        this.suspended = suspended;
    }

    @Override
    public void updateThumb( int index )
    {
        synchronized ( this )
        {
            // removeThumb and clearThumbs do not check this flag, so removals still keep the slots
            // aligned while updates are suspended.
            if ( !suspended )
            {
                KTab tab = tabController.getTab( index );
                if ( tab != null )
                {
                    String title = resolveTitle( tab );
                    Bitmap bm = createThumbnail( index );
                    // With insert false, storeThumbnail replaces the slot in place and releases
                    // any older entry first.
                    storeThumbnail( index, title, bm, false );
                }
            }
        }
    }


    @Override
    public void insertThumb( int index )
    {
        synchronized(this) {
            if (!suspended)
            {
                KTab tab = tabController.getTab(index);
                // Home tabs get an empty slot here, so later entries still shift.
                if (tab != null && !tab.isHomeOrLastHome()) {
                    Bitmap bm = createThumbnail(index);
                    putThumbnail(index, resolveTitle(tab), bm);
                } else if (tab != null && index < entries.size()) {
                    entries.add(index, null);
                }
            }
        }
    }

    public void putThumbnail( int index, String pageTitle, Bitmap bm )
    {
        synchronized ( this )
        {
            storeThumbnail( index, pageTitle, bm, true );
            // storeThumbnail keeps only a downscaled copy, so the source bitmap is recycled here
            // and the caller must not use it afterwards.
            if ( bm != null )
            {
                bm.recycle();
            }
        }
    }

    @Override
    public void removeThumb( int index )
    {
        synchronized ( this )
        {
            // Out-of-range indexes are ignored; releaseSlot runs before remove so that cachedCount
            // matches the entries that remain.
            if ( index >= 0 && index < entries.size() )
            {
                releaseSlot( index );
                entries.remove( index );
            }
        }
    }


    @Override
    public void clearThumbs()
    {
        // Drops every slot and resets the count together, so that both agree on an empty cache.
        cachedCount = 0;
        entries.clear();
    }

    /**
     * 创建截图
     */
    private final Bitmap createThumbnail( int index )
    {
        synchronized ( this )
        {
            KTab tab = tabController.getTab( index );
            if ( tab == null )
            {
                return null;
            }

            Bitmap bitmap = null;
            // Home tabs are captured from the controller's current screenshot, while other tabs
            // are captured from their active web view.
            if ( tab.isHomeOrLastHome() )
            {
                bitmap = tabController.getCurrentScreenshotBitmap();
            } else
            {
                if ( tab.getActiveWebView() == null ) return null;
                bitmap = tab.getActiveWebView().getBitmap( (Bitmap.Config) null );
            }

            if ( bitmap != null )
            {
                // Scales by screen height: at 1080 or more to 3/5, so 1080x1920 becomes 648x1152;
                // from 720 to 1079 to 3/4; below 720 it is unchanged. The unscaled source is
                // recycled once the copy exists, and storeThumbnail halves it again, so 648x1152
                // ends as 324x576.
                int height = BrowserUtils.getScreenHeight();
                if ( height >= 1080 )
                {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    Bitmap cacheBitmap = Bitmap.createScaledBitmap( bitmap, w * 3 / 5, h * 3 / 5, true );
                    bitmap.recycle();
                    return cacheBitmap;
                } else if ( height < 1080 && height >= 720 )
                {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    Bitmap cacheBitmap = Bitmap.createScaledBitmap( bitmap, w * 3 / 4, h * 3 / 4, true );
                    bitmap.recycle();
                    return cacheBitmap;
                } else if ( height < 720 )
                {
                    return bitmap;
                }

            }
            return null;
        }
    }

    private void storeThumbnail( int index, String title, Bitmap bitmap, boolean insert )
    {
        synchronized ( this )
        {
            // Makes slot index exist. It appends one null when index equals the size, and pads
            // when index is beyond it (size 3, index 5 adds 3 nulls, giving size 6). Inside the
            // list it either shifts later slots right for an insert or releases the old entry for
            // a replace. Afterwards the slot at index is null.
            int entriesSize = entries.size();
            if ( index == entriesSize )
            {
                entries.add( null );
            } else if ( index > entriesSize )
            {
                entries.addAll( Collections.<Pair<String, Bitmap>>nCopies( index - entries.size() + 1, null ) );
            } else
            {
                if ( insert )
                {
                    entries.add( index, null );
                } else
                {
                    releaseSlot( index );
                }
            }
            //如果当前缓存数目达到30，需要清理下缓存
            if ( cachedCount == 30 )
            {
                //检查较少的一侧
                int actualSize = entries.size();
                // At 30 entries one is cleared before the new one is counted. Entries left of the
                // current tab are counted; if there are fewer than 15, the last non-null entry
                // from the end is cleared (the loop stops before slot 0), otherwise the first
                // non-null one from the start. The target slot is null here, so it is never the
                // one chosen.
                int currentIndex = tabController.getCurrentIndex();
                int leftSize = 0;
                for ( int i = 0 ; i < currentIndex && i < actualSize ; i++ )
                {
                    if ( entries.get( i ) != null )
                    {
                        leftSize++;
                    }
                }
                //如果左侧数目太小，就清理右侧的截图
                if ( leftSize < cachedCount / 2 )
                {
                    for ( int i = actualSize - 1 ; i > 0 ; i-- )
                    {
                        if ( entries.get( i ) != null )
                        {
                            entries.set( i, null );
                            break;

                        }
                    }
                } else
                { //否则清理左侧最远的截图
                    for ( int i = 0 ; i < currentIndex ; i++ )
                    {
                        if ( entries.get( i ) != null )
                        {
                            entries.set( i, null );
                            break;
                        }
                    }
                }
                cachedCount--;
            }

            // downscale gives null on failure; the slot then keeps the title with a null bitmap,
            // which getThumbnail serves as blank.
            bitmap = downscale( bitmap );
            cachedCount++;
            entries.set( index, new Pair<String, Bitmap>( title, bitmap ) );
        }
    }

    /**
     * Only an occupied slot lowers the count, so releasing an empty slot changes nothing. The
     * index must be in range: callers check it or have just grown the list.
     */
    private void releaseSlot( int index )
    {// Remove the entry in the cache (if any).
        synchronized ( this )
        {
            if ( entries.get( index ) != null )
            {
                cachedCount--;
                entries.set( index, null );
            }
        }
    }

    /**
     * Halves each side into a dithered ARGB_4444 bitmap. Any exception gives null, such as a null
     * input or a source under 2 pixels wide, whose zero-size result cannot be created. The input
     * is left for the caller to recycle.
     */
    private static Bitmap downscale( Bitmap in )
    {
        try
        {
            Bitmap out = Bitmap.createBitmap( in.getWidth() / 2, in.getHeight() / 2, Bitmap.Config.ARGB_4444 );
            Rect dst = new Rect( 0, 0, in.getWidth() / 2, in.getHeight() / 2 );
            Canvas canvas = new Canvas( out );
            Paint paint = new Paint();
            paint.setDither( true );
            canvas.drawBitmap( in, null, dst, paint );
            return out;
        } catch ( Exception e )
        {
            return null;
        }
    }

    private String getTitleAt( int index )
    {
        return resolveTitle( tabController.getTab( index ) );
    }

    /**
     * Home tabs use a fixed string resource. Other tabs fall back from the page title to the URL,
     * then to a second resource, each time the previous value is empty; a null tab gives an empty
     * title.
     */
    private String resolveTitle( KTab tab )
    {
        String title = "";
        if ( tab != null )
        {
            if ( tab.isHomeOrLastHome() )
            {
                title = resources.getString( R.string.o2 );
            } else
            {
                title = tab.getCurrentTitle();
                if ( TextUtils.isEmpty( title ) )
                {
                    title = tab.getCurrentUrl();
                }
                if ( TextUtils.isEmpty( title ) )
                {
                    title = resources.getString( R.string.mz );
                }
            }
        }
        return title;
    }
}
