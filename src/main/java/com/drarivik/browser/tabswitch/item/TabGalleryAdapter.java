/*
 * Supplies the GL tab gallery with two lists of entries, one for normal tabs and one for private
 * tabs. rebuildItems fills both from the tab controller and may insert one AdItem. Titles and
 * bitmaps are served by mapping an entry to its tab, then to the controller index, then to
 * ThumbnailCache. Ad entries are drawn by the ad cache instead. normalIndex and privateIndex
 * remember the selected position per list; selection, removal and bulk closing update the lists,
 * and closing posts the controller work onto the UI thread.
 */
package com.drarivik.browser.tabswitch.item;

import android.graphics.Bitmap;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.KTab;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.tabswitch.AdCacheManager;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.tabswitch.ThumbnailCache;
import com.drarivik.browser.tabswitch.gl_draw.GLTabGallery;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import java.util.ArrayList;

import org.chromium.base.ThreadUtils;

public class TabGalleryAdapter implements GLTabGallery.Adapter
{
    private KTabController tabController;
    private MainController mainController;

    /**
     * Gallery entries in controller order, possibly with one AdItem inserted, so a position here
     * can differ from the tab's controller index.
     */
    private ArrayList<TabItem> normalItems = new ArrayList<TabItem>();
    private ArrayList<TabItem> privateItems = new ArrayList<TabItem>();

    /**
     * Selected position per list, set by selectTab, selectItem, rebuildItems and closeTabs and
     * reported through getOtherCount.
     */
    private int normalIndex = 0;
    private int privateIndex = 0;

    public TabGalleryAdapter( KTabController tabController, MainController mainController )
    {
        this.tabController = tabController;
        this.mainController = mainController;
        scheduleRefresh();
    }

    /**
     * Posts an ad request onto the UI thread 250 ms after construction.
     */
    private void scheduleRefresh()
    {
        ThreadUtils.postOnUiThreadDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                AdCacheManager.getInstance().requestAd();
            }
        }, 250 );
    }

    @Override
    public int getCount( boolean isPrivate )
    {
        if ( isPrivate )
        {
            return privateItems.size();
        } else
        {
            return normalItems.size();
        }
    }

    /**
     * Returns the stored selected position for the list, not a count.
     */
    @Override
    public int getOtherCount( boolean isPrivate )
    {
        if ( isPrivate )
        {
            return privateIndex;
        } else
        {
            return normalIndex;
        }
    }

    @Override
    public String getTitle( int index, boolean isPrivate )
    {
        ArrayList<TabItem> tabItems = getItems( isPrivate );
        String title = null;

        if ( index >= 0 && index < tabItems.size() )
        {
            TabItem tabItem = tabItems.get( index );

            // Positions are mapped back to controller indices because ads and the normal/private
            // split offset them. With items [A, ad, B] and controller tabs [A, P, B], item 2
            // resolves to B at controller index 2. A tab the controller no longer holds gives
            // null.
            if ( tabItem.getType() == TabItem.PAGE_TYPE )
            {
                KTab tab = tabItem.getTab();
                index = tabController.getTabIndex( tab );
                if ( index < 0 )
                {
                    title = null;
                } else if ( tab.isHomeOrLastHome() )
                {
                    title = mainController.getTabSubtitle( tab );
                } else
                {
                    title = ThumbnailCache.getInstance().getTitle( index );
                }
            } else
            {
                // Every ad entry shares one fixed string resource as its title.
                title = KApplication.getInstance().getResources().getString( R.string.wa );
            }
        }

        return title;
    }

    @Override
    public BitmapTexture getBackgroundBitmap()
    {
        return new BitmapTexture( TabSwitchBitmaps.getInstance().getIconPn() );
    }

    @Override
    public BitmapTexture getPlaceholderBitmap()
    {
        return new BitmapTexture( TabSwitchBitmaps.getInstance().getIconPo() );
    }

    @Override
    public BitmapTexture getItemBitmap( int index, boolean isPrivate )
    {
        ArrayList<TabItem> tabItems = getItems( isPrivate );
        BitmapTexture bitmapTexture = null;

        if ( index >= 0 && index < tabItems.size() )
        {
            TabItem tabItem = tabItems.get( index );

            if ( tabItem.getType() == TabItem.PAGE_TYPE )
            {
                KTab tab = tabItem.getTab();
                // Uses the same item-to-controller mapping as getTitle; ThumbnailCache returns a
                // blank bitmap for empty slots, so only a tab unknown to the controller gives
                // null.
                index = tabController.getTabIndex( tab );
                if ( index < 0 )
                {
                    bitmapTexture = null;
                } else
                {
                    Bitmap bitmap = ThumbnailCache.getInstance().getThumbnail( index );
                    bitmapTexture = new BitmapTexture( bitmap );
                }
            } else
            {
                // Ad entries are rendered by the ad cache for the given mode.
                Bitmap bitmap = AdCacheManager.getInstance().renderAdBitmap( mainController.getContext(), isPrivate );
                bitmapTexture = new BitmapTexture( bitmap );
            }
        }

        return bitmapTexture;
    }

    @Override
    public boolean isLocked( int index )
    {
        boolean isLocked = false;
        // Looks at the private list in normal tab mode and at the normal list otherwise; the
        // position counts as locked when it holds an ad.
        if ( MultiWindowController.isNormalTabMode() )
        {
            if ( index < privateItems.size() )
            {
                isLocked = privateItems.get( index ) instanceof AdItem;
            }
        } else
        {
            if ( normalItems.size() != 0 )
            {
                isLocked = normalItems.get( index ) instanceof AdItem;
            }
        }
        return isLocked;
    }

    public KTab selectTab( boolean isPrivate, int index )
    {
        ArrayList<TabItem> tabItems = getItems( isPrivate );
        KTab tab = null;

        // The index is stored even when out of range; an ad entry gives null because AdItem has no
        // tab.
        if ( isPrivate )
        {
            privateIndex = index;
            if ( privateItems.size() > index )
            {
                tab = tabItems.get( index ).getTab();
            }
        } else
        {
            normalIndex = index;
            if ( normalItems.size() > index )
            {
                tab = tabItems.get( index ).getTab();
            }
        }

        return tab;
    }

    public TabItem selectItem( boolean isPrivate, int index )
    {
        TabItem tabItem = null;

        if ( isPrivate )
        {
            privateIndex = index;

            if ( index < privateItems.size() )
            {
                tabItem = privateItems.get( index );
            }
        } else
        {
            normalIndex = index;
            // With no normal items, a fresh item wrapping the controller's current tab is returned
            // instead of null.
            if ( normalItems.size() == 0 )
            {
                tabItem = new TabPageItem( tabController.getCurrentTab() );
            } else
            {
                tabItem = normalItems.get( index );
            }
        }

        return tabItem;
    }

    /**
     * Removes the entry from this adapter only and returns its tab so the caller can act on it;
     * removing an ad also takes it from the ad cache. Out-of-range indexes change nothing and give
     * null.
     */
    public KTab removeItem( boolean isPrivate, int index )
    {
        KTab tab = null;

        if ( isPrivate )
        {
            if ( index < privateItems.size() )
            {
                if ( privateItems.get( index ) instanceof TabPageItem )
                {
                    tab = privateItems.get( index ).getTab();
                } else
                {
                    AdCacheManager.getInstance().takeAd();
                }

                privateItems.remove( index );
            }
        } else
        {
            if ( index < normalItems.size() )
            {
                if ( normalItems.get( index ) instanceof TabPageItem )
                {
                    tab = normalItems.get( index ).getTab();
                } else
                {
                    AdCacheManager.getInstance().takeAd();
                }

                normalItems.remove( index );
            }
        }

        return tab;
    }

    public void clearItems()
    {
        if ( normalItems != null )
            normalItems.clear();
        if ( privateItems != null )
            privateItems.clear();
    }

    /**
     * The controller work is posted to the UI thread and runs in posting order, while the lists
     * are cleared at once. For normal tabs an empty tab is opened before the listed tabs are
     * closed, and the normal list stays empty until the last posted task runs.
     */
    public void closeTabs( boolean isPrivate )
    {
        if ( !isPrivate )
        {
            ThreadUtils.postOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    mainController.openEmptyTab( true );
                }
            } );
            for ( TabItem item : normalItems )
            {
                final KTab tab = item.getTab();
                ThreadUtils.postOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tabController.closeTab( tab );
                    }
                } );
            }
            normalItems.clear();
            // The one item kept below is at position 0.
            normalIndex = 0;
            // Posted after the open and the closes, so the first non-private tab the controller
            // then reports, the one kept, is the new empty tab.
            ThreadUtils.postOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    for ( int i = 0 ; i < tabController.getTabCount() ; ++i )
                    {
                        KTab tab = tabController.getTab( i );
                        if ( !tab.isPrivateBrowsing() )
                        {
                            normalItems.add( new TabPageItem( tab ) );
                            break;
                        }
                    }
                }
            } );
        } else
        {
            for ( TabItem item : privateItems )
            {
                final KTab tab = item.getTab();
                ThreadUtils.postOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tabController.closeTab( tab );
                    }
                } );
            }
            // privateIndex keeps its old value.
            privateItems.clear();
        }
    }

    /**
     * Rebuilds both lists from the controller in its order. It then selects the last entry of the
     * list being shown and, in the other list, the current tab's position.
     */
    public void rebuildItems( boolean isNormal )
    {
        KTab currentTab = tabController.getCurrentTab();
        int count = tabController.getTabCount();

        normalItems.clear();
        for ( int i = 0 ; i < count ; ++i )
        {
            KTab tab = tabController.getTab( i );
            if ( !tab.isPrivateBrowsing() )
                normalItems.add( new TabPageItem( tab ) );
        }

        privateItems.clear();
        for ( int i = 0 ; i < count ; ++i )
        {
            KTab tab = tabController.getTab( i );
            if ( tab.isPrivateBrowsing() )
                privateItems.add( new TabPageItem( tab ) );
        }

        if ( isNormal )
        {
            // Selects the last normal item, which is -1 when there are no normal tabs;
            // privateIndex keeps its old value when the current tab is not private.
            normalIndex = normalItems.size() - 1;
            for ( int i = 0, size = privateItems.size() ; i < size ; ++i )
            {
                if ( currentTab == privateItems.get( i ).getTab() )
                {
                    privateIndex = i;
                    break;
                }
            }

            // When an ad is granted, the daily show count is raised and the ad goes into the
            // private list just after privateIndex, clamped to the end. For size 3, index 1 puts
            // it at 2, and a stale index 5 appends it at 3.
            if ( AdCacheManager.getInstance().acquireAd( isNormal ) )
            {
                CommonPrefs.getInstance( KApplication.getInstance() ).setTabAdShowCountByDay(
                        CommonPrefs.getInstance( KApplication.getInstance() ).getTabAdShowCountByDay() + 1 );
                privateItems.add( Math.min( privateIndex + 1, privateItems.size() ), new AdItem() );
                AdCacheManager.getInstance().reportCurrentAdResult( isNormal );
            }
        } else
        {
            // Mirrors the branch above with the lists swapped, so here the ad goes into the normal
            // list after normalIndex.
            privateIndex = privateItems.size() - 1;
            for ( int i = 0, size = normalItems.size() ; i < size ; ++i )
            {
                if ( currentTab == normalItems.get( i ).getTab() )
                {
                    normalIndex = i;
                    break;
                }
            }

            if ( AdCacheManager.getInstance().acquireAd( isNormal ) )
            {
                CommonPrefs.getInstance( KApplication.getInstance() ).setTabAdShowCountByDay(
                        CommonPrefs.getInstance( KApplication.getInstance() ).getTabAdShowCountByDay() + 1 );
                normalItems.add( Math.min( normalIndex + 1, normalItems.size() ), new AdItem() );
                AdCacheManager.getInstance().reportCurrentAdResult( isNormal );
            }
        }
    }

    public int getNormalCount()
    {
        return this.normalItems.size();
    }

    public int getPrivateCount()
    {
        return this.privateItems.size();
    }

    private ArrayList<TabItem> getItems( boolean isPrivate )
    {
        return isPrivate ? privateItems : normalItems;
    }
}
