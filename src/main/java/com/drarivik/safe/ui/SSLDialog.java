/*
 * Shows a warning for one pending SSL error, chosen by a long key from the intent, and lets the
 * user proceed, refuse, or inspect the certificate. currentSslError looks the error up in
 * SslErrorStore each time it is needed, and every method tolerates it being null. Two pages take
 * turns inside one container, the warning and the certificate details, and pageState records which
 * is shown so Back returns from the certificate page to the warning. onPause cancels the pending
 * error and finishes, so leaving the screen without pressing proceed counts as refusal.
 */
package com.drarivik.safe.ui;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.safe.SslErrorStore;
import com.telbenex.cc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SSLDialog extends CustomActivity implements View.OnClickListener {

    /**
     * 处于错误警告界面
     */
    private static final int SHOWING_ERROR    = 0;
    /**
     * 处于证书显示界面
     */
    private static final int SHOWING_CERT     = 1;
    /**
     * 警告框的状态
     */
    private int pageState;
    /**
     * 错误警告的容器
     */
    private RelativeLayout container;
    /***
     * 用来存储SslError的管理器
     */
    private SslErrorStore sslManager = SslErrorStore.getInstance();

    /**
     * 本次错误的环境指纹
     */
    private long errorContext;
    /**
     * Overwritten by every createCertRow call, so it holds only the most recently built row.
     */
    private LinearLayout certLayout;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before bindContainer, which looks the container up in this layout.
        setContentView(inflateErrorView());

        Bundle extras = getIntent().getExtras();
        // With no extras, errorContext stays 0 and the container is never filled, so the screen
        // has no buttons.
        if(extras != null){

            errorContext = extras.getLong("SafeSslErrorContext");
            bindContainer();

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the activity leaves the foreground, including right after finish from a
        // button or Back.
        cancelSslError();
        finish();
    }

    /**
     * 绑定容器
     * 只显示警告界面
     */
    private void bindContainer() {
        container = (RelativeLayout) findViewById(R.id.pz);
        showErrorPage();
    }

    /**
     * 显示警告界面
     */
    private void showErrorPage() {
        pageState = SHOWING_ERROR;
        // Inflating with a root attaches to it, so without clearing, the two pages would stack
        // inside the container.
        container.removeAllViews();
        final LayoutInflater factory = LayoutInflater.from(this);
        // Because the views are attached to container, inflate returns container itself, and the
        // lookups below search it.
        final View inflateView = factory.inflate(R.layout.bg, container);
        inflateView.findViewById(R.id.ev).setOnClickListener(this);
        inflateView.findViewById(R.id.f2).setOnClickListener(this);
        inflateView.findViewById(R.id.eq).setOnClickListener(this);
        TextView textView = (TextView) inflateView.findViewById(R.id.ju);
        textView.setText(getErrorMessage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ev:
            allowSslError();
            finish();
            break;
        case R.id.eq:
            cancelSslError();
            finish();
            break;
        case R.id.f2:
            showCertificatePage();
            break;
        case R.id.eu:
            showErrorPage();
            break;
        default:
            break;
        }
    }

    /**
     * 显示证书界面
     */
    private void showCertificatePage() {
        // Stays on the warning page when there is no pending error or it carries no SslError,
        // since every field below comes from its certificate.
        if(currentSslError() == null || currentSslError().getError() == null){
            return ;
        }

        
        pageState = SHOWING_CERT;
        container.removeAllViews();

        final LayoutInflater factory = LayoutInflater.from(this);
        final View inflateView = factory.inflate(R.layout.bh, this.container);

        inflateView.findViewById(R.id.eu).setOnClickListener(this);
        TextView textView = (TextView) inflateView.findViewById(R.id.fd);
        textView.setText(getErrorMessage());

        LinearLayout subjectList = (LinearLayout) inflateView.findViewById(R.id.pq);
        LinearLayout issuedByList = (LinearLayout) inflateView.findViewById(R.id.pp);
        TextView tv_subject_label = (TextView) inflateView.findViewById(R.id.om);
        TextView tv_ok_subject_label = (TextView) inflateView.findViewById(R.id.ol);
        TextView tv_ok_subject_issuer = (TextView) inflateView.findViewById(R.id.a1s);
        tv_subject_label.getPaint().setFakeBoldText(true);
        tv_ok_subject_label.getPaint().setFakeBoldText(true);
        tv_ok_subject_issuer.getPaint().setFakeBoldText(true);
        SslCertificate.DName subject = currentSslError().getError().getCertificate().getIssuedTo();
        SslCertificate.DName issuedby = currentSslError().getError().getCertificate().getIssuedBy();
        // Empty defaults mean a missing subject or issuer simply yields no rows.
        String cName  = "";
        String oName  = "";
        String uName  = "";
        String cIssueName  = "";
        String oIssueName  = "";
        String uIssueName  = "";
        if (subject != null) {
            cName = subject.getCName();
            oName = subject.getOName();
            uName = subject.getUName();
        }
        if (issuedby != null) {
            cIssueName = issuedby.getCName();
            oIssueName = issuedby.getOName();
            uIssueName = issuedby.getUName();
        }
        // Each name gets a row only if non-empty; the same three labels are reused for the subject
        // and issuer lists.
        if (!TextUtils.isEmpty(cName)) {
            String certLabel = getString(R.string.vq);
            subjectList.addView(createCertRow(certLabel, cName));
        }
        if (!TextUtils.isEmpty(oName)) {
            String certLabel = getString(R.string.vv);
            subjectList.addView(createCertRow(certLabel, oName));
        }
        if (!TextUtils.isEmpty(uName)) {
            String certLabel = getString(R.string.vw);
            subjectList.addView(createCertRow(certLabel, uName));
        }

        if (!TextUtils.isEmpty(cIssueName)) {
            String certLabel = getString(R.string.vq);
            issuedByList.addView(createCertRow(certLabel, cIssueName));
        }
        if (!TextUtils.isEmpty(oIssueName)) {
            String certLabel = getString(R.string.vv);
            issuedByList.addView(createCertRow(certLabel, oIssueName));
        }
        if (!TextUtils.isEmpty(uIssueName)) {
            String certLabel = getString(R.string.vw);
            issuedByList.addView(createCertRow(certLabel, uIssueName));
        }
        Date notAfter = currentSslError().getError().getCertificate().getValidNotAfterDate();
        Date notBefore = currentSslError().getError().getCertificate().getValidNotBeforeDate();
        LinearLayout issuedDateLayout = (LinearLayout) inflateView.findViewById(R.id.q1);
        // Formats both validity dates as year-month-day in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        issuedDateLayout.addView(createCertRow(getString(R.string.cu), df.format(notBefore)));
        issuedDateLayout.addView(createCertRow(getString(R.string.xb), df.format(notAfter)));
        
    }

    /**
     * Maps the primary error code to a message; with no pending error the code stays -1, matches
     * no case, and the message is empty.
     */
    private CharSequence getErrorMessage() {
        String message = "";

        int errorCode = -1;
        if(currentSslError() != null && currentSslError().getError() != null){
            errorCode = currentSslError().getError().getPrimaryError();
        }

        switch (errorCode) {
        case SslError.SSL_UNTRUSTED:
            message = getString(R.string.vx);
            break;
        case SslError.SSL_DATE_INVALID:
            message = getString(R.string.vr);
            break;
        case SslError.SSL_EXPIRED:
            message = getString(R.string.vs);
            break;
        case SslError.SSL_IDMISMATCH:
            message = getString(R.string.vt);
            break;
        case SslError.SSL_NOTYETVALID:
        // Not-yet-valid and invalid certificates share one message.
        case SslError.SSL_INVALID:
            message = getString(R.string.vu);
            break;
        default:
            break;
        }
        return message;
    }

    /**
     * Returns null for an empty label, and shows an empty data value as a blank second line.
     */
    private LinearLayout createCertRow(String label, String data) {
        if (TextUtils.isEmpty(label)) {// 判断，如果Label为空，则空，在下面就不加这一行
            return null;
        }
        if (TextUtils.isEmpty(data)) {// 判断，如果data为空，则设置位""
            data = "";
        }
        certLayout = new LinearLayout(this);
        certLayout.removeAllViews();// 将这个ViewDroup里面的所有View全部给remove掉。
        certLayout.setOrientation(LinearLayout.VERTICAL);// 垂直
        int topPadding = getResources().getDimensionPixelSize(R.dimen.ci);
        // Only top padding, taken from a dimension resource, separates consecutive rows.
        certLayout.setPadding(0, topPadding, 0, 0);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setTextColor(getResources().getColor(R.color.bx));

        TextView dataView = new TextView(this);
        dataView.setText(data);
        dataView.setTextColor(getResources().getColor(R.color.bx));
        certLayout.addView(labelView);// 添加子View到certLayout里面
        certLayout.addView(dataView);
        return certLayout;
    }

    @Override
    public void onBackPressed() {
        // Back from the certificate page returns to the warning; from the warning it finishes,
        // which cancels the error through onPause.
        if(pageState == SHOWING_ERROR){
            finish();
        }else if(pageState == SHOWING_CERT){
            showErrorPage();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Set to -1 so neither branch of onBackPressed matches after destruction.
    	pageState = -1;
    	super.onDestroy();
    }

    /**
     * 拒绝继续加载页面
     */
    private void cancelSslError(){
        if(currentSslError() != null){
            currentSslError().cancel();
        }
    }

    /**
     * 明知页面有风险，也允许加载
     */
    private void allowSslError(){
        // proceed is only reached through this method, from one button; every other exit path ends
        // in cancelSslError.
        if(currentSslError() != null){
            currentSslError().proceed();
        }
    }

    /**
     * 获取本次错误对应的SslError实例
     */
    private SslErrorStore.PendingSslError currentSslError(){
        // Looked up on every call, so if the store no longer holds this key, callers receive null
        // and skip their work.
        return sslManager.getPending(errorContext);
    }

    /**
     * 把警告界面xml填充成View对象
     */
    private View inflateErrorView(){
        final LayoutInflater factory = LayoutInflater.from(this);
        // Inflated without a parent, since it becomes the whole content view.
        return factory.inflate(R.layout.dk, null);
    }

}
