/*
 * Shows the packages passed in the launching intent as a list of labels and icons, and lets the
 * user start an uninstall for each of them. onCreate builds the layout, picks a browser package
 * for an optional link, then loads the list. refreshAppList rebuilds appEntries from
 * malwarePackages and tells AppListAdapter to redraw. Each returning uninstall drops packages that
 * are no longer installed, then either refreshes the list or, once none remain, swaps to a second
 * layout whose clicks go through the same clickListener.
 */
package com.drarivik.safe.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.env.BuildFlags;
import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlashDangerDialog extends CustomActivity {

    private BaseAdapter   listAdapter;
    private ListView listView;
    /**
     * Built by refreshAppList in the same order as malwarePackages, so row i shows package i; it
     * is null until the first refresh, which the adapter reports as zero rows.
     */
    private List<Pair<String, Drawable>> appEntries;   //pair<name, icon>
    /**
     * Read from the intent, then shrunk in onActivityResult as packages disappear.
     */
    private ArrayList<PackageInfo> malwarePackages;
    /**
     * Null when no candidate is installed, in which case the text view gets no link.
     */
    private String browserPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(wrapWithFrame(R.layout.fu));

        listView = (ListView) findViewById(R.id.qi);
        // The adapter must exist before loadMalwarePackages runs, because refreshAppList calls
        // notifyDataSetChanged on it.
        listAdapter = new AppListAdapter(this);
        listView.setAdapter(listAdapter);

        // Resolved before the span is built; the span reads this field again when clicked.
        browserPackage = findBrowserPackage();
        findViewById(R.id.g7).setOnClickListener(clickListener);
        findViewById(R.id.a1h).setOnClickListener(clickListener);

        loadMalwarePackages();

        TextView tv =(TextView) findViewById(R.id.hb);
        if(browserPackage != null) {
            String urlText = getResources().getString(R.string.s6);
            // Example: s1 "A" and s6 "B" give "A   B", and the span below covers index 4 to 5, the
            // "B".
            String content = getResources().getString(R.string.s1) +"   "+ urlText;
            SpannableStringBuilder style=new SpannableStringBuilder(content);

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        String url = FlashDangerDialog.this.getString(R.string.s7);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Restricting the intent to the chosen package opens the link in that
                        // browser instead of offering a chooser.
                        intent.setPackage(browserPackage);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        // Failures such as no matching activity are printed and the click is
                        // otherwise ignored.
                        e.printStackTrace();
                    }
                }
            };
            // Uses the first occurrence of urlText, so if the s1 text also contains it the span
            // lands on that earlier copy.
            style.setSpan(clickSpan,content.indexOf(urlText),content.indexOf(urlText)+urlText.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(style);
            tv.setLinksClickable(true);
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it the text
            // is not clickable.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns the first entry of BuildFlags.browserPackages reported installed, in list order,
     * else com.android.chrome if installed, else null.
     */
    private String findBrowserPackage() {
        String pkg = null;
        for(String pkgName : BuildFlags.browserPackages) {
            if(BrowserUtils.isPackageInstalled(this, pkgName)) {
                pkg = pkgName;
                break;
            }
        }
        if(pkg == null) {
            if(BrowserUtils.isPackageInstalled(this, "com.android.chrome")){
                pkg = "com.android.chrome";
            }
        }
        return pkg;
    }

    /**
     * Shared by both layouts: a1h and g7 belong to the first, if_rr1 and the root content view to
     * the one shown after all packages are gone.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.a1h){
                // Starts one ACTION_DELETE request per package, all with request code 1, so
                // onActivityResult runs once per returning request.
                for(PackageInfo pkg : malwarePackages) {
                    Uri packageURI = Uri.fromParts("package", pkg.packageName, null);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    startActivityForResult(uninstallIntent, 1);
                }
            }
            else if(v.getId() == R.id.g7){
                FlashDangerDialog.this.finish();
            }
            else if(v.getId() == android.R.id.content ||
                    v.getId() == R.id.if_rr1){
                // Ends the whole process, not just this activity.
                System.exit(0);
                FlashDangerDialog.this.finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only uninstall results are handled; the browser link uses request code 0 and is ignored
        // here.
        if(requestCode == 1) {
            // Removing through the iterator avoids a ConcurrentModificationException during the
            // loop.
            for(Iterator<PackageInfo> it = malwarePackages.iterator(); it.hasNext();) {
                PackageInfo pkgInfo = it.next();
                if(!BrowserUtils.isPackageInstalled(this, pkgInfo.packageName)) {
                    it.remove();
                }
            }

            // Example: three packages, one uninstalled, leaves two rows after refresh; zero left
            // switches to layout bf.
            if(!malwarePackages.isEmpty()) {
                refreshAppList();
            } else {
                // Replacing the content view discards the list, so listView and listAdapter no
                // longer reach anything on screen.
                setContentView(wrapWithFrame(R.layout.bf));
                TextView tv_title = (TextView)findViewById(R.id.ig);
                tv_title.setText(R.string.s2);
                TextView tv_reboot = (TextView)findViewById(R.id.if_rr1);
                tv_reboot.setText(R.string.s4);
                findViewById(R.id.if_rr1).setOnClickListener(clickListener);
                findViewById(R.id.ih).setOnClickListener(clickListener);
                // The root content frame receives taps that no child consumes, so tapping
                // elsewhere also reaches clickListener.
                findViewById(android.R.id.content).setOnClickListener(clickListener);
            }
        }

    }

    private void loadMalwarePackages() {
        Intent intent = getIntent();
        // getBundleExtra returns null without a "bundle" extra, and the next line would then throw
        // a NullPointerException.
        Bundle bundle = intent.getBundleExtra("bundle");

        malwarePackages = bundle.getParcelableArrayList("malwareList");
        refreshAppList();
    }

    private void refreshAppList(){
        PackageManager packageManager = getPackageManager();
        List<String> packageNames = new ArrayList<String>();

        List<Pair<String, Drawable>> nameAndIcons = new ArrayList<Pair<String, Drawable>>();
        appEntries = nameAndIcons;

        for(PackageInfo pkg : malwarePackages) {
            Drawable icon = packageManager.getApplicationIcon(pkg.applicationInfo);
            String name = (String) packageManager.getApplicationLabel(pkg.applicationInfo);

            packageNames.add(pkg.packageName);
            nameAndIcons.add(new Pair<String, Drawable>(name, icon));
        }

        // Makes the ListView call getCount and getView again against the new appEntries.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the layout with no parent, then centres it at full width and its own height inside
     * a full-screen FrameLayout.
     */
    private ViewGroup wrapWithFrame(int resId) {
        View childView = LayoutInflater.from(this).inflate(resId, null);
        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        frame.addView(childView, frameParams);
        return frame;
    }

    /**
     * Reads the outer appEntries field directly, so a new list assigned there shows up on the next
     * notifyDataSetChanged.
     */
    class AppListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AppListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return appEntries == null ? 0 : appEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; both of its views are overwritten below, so no stale
            // data remains.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.fv, null);
            }
            Pair<String, Drawable> p = appEntries.get(position);

            ImageView img = (ImageView)convertView.findViewById(R.id.mz);
            img.setImageDrawable(p.second);

            ((TextView)convertView.findViewById(R.id.z8)).setText(p.first);

            return convertView;
        }

    }

}
