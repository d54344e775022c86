package com.cmcm.cmadsdk.ads;

import android.view.ViewGroup;

import com.cmcm.ad.AdScene;

/**
 * 原生广告基类
 * 包括一系列通用方法
 */
public interface INativeAd {

	/**
	 * 指定当前广告绑定的View
	 * @param rootView  广告真正绘制的ViewGroup
     * @param adScene   当前广告所处的场景
	 * @return          true指广告可用
	 */
	boolean registerView(ViewGroup rootView, AdScene adScene);
	
	boolean isValid();
	boolean isExpired();
	void destroy();

	/**
	 * 注册广告的点击事件
	 * @param listener 广告点击监听器
	 */
	void setClickListener(IAdOnClickListener listener);

	/**
	 * 获取广告的标题
	 * @return 
	 */
	String getTitle();
	/**
	 * 获取广告的权重（整数的字符串）
	 * @return
	 */
	String getWeight();
	/**
	 * 获取广告封面大图的url
	 * @return
	 */
	String getImageUrl();
	/**
	 * 获取广告Icon的url
	 * @return
	 */
	String getIconUrl();
	/**
	 * 获取广告的描述文字
	 * @return
	 */
	String getBody();
	/**
	 * Type name string; AdIndicatorView treats values starting with "fb" specially.
	 */
	String getAdType();
	/**
	 * Underlying ad object; callers check its class before casting.
	 */
	Object getAdObject();


	interface IAdOnClickListener {
		void onAdClick(INativeAd ad);
	}

	interface ImpressionListener {

	}
}
