/*
 * Groups the views of a self-rendered native ad: a container plus title, description,
 * call-to-action, icon, media, logo, dislike and any extra views under string keys. Callers fill a
 * Builder, which starts from the container, and build() copies each reference into public final
 * fields. Views that were never set stay null. The extras map is passed on by reference, not
 * copied.
 */
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 自渲染广告的视图类，构建自渲染视图信息
 */

public class PAGViewBinder {

    /**
     * 广告容器视图
     */
    public final ViewGroup containerViewGroup;

    /**
     * 广告的标题视图
     */
    public final View titleTextView;

    /**
     * 广告的描述类视图
     */
    public final View descriptionTextView;

    /**
     * 点击引导视图，例如 Button 视图
     */
    public final View callToActionButtonView;

    /**
     * 广告的icon视图
     */
    public final View iconImageView;

    /**
     * 广告的媒体内容视图
     */
    public final View mediaContentViewGroup;

    /**
     * 其他视图
     */
    public final Map<String, View> extras;

    /**
     * logo 视图
     */
    public final View logoViewGroup;

    /**
     * 广告叉号的视图
     */
    public final View dislikeView;

    /**
     * extras is the builder's own map, so addExtra calls made after build() also show up in this
     * binder's extras.
     */
    private PAGViewBinder(PAGViewBinder.Builder builder) {
        containerViewGroup = builder.containerViewGroup;
        titleTextView = builder.titleTextView;
        descriptionTextView = builder.descriptionTextView;
        callToActionButtonView = builder.callToActionButtonView;
        iconImageView = builder.iconImageView;
        mediaContentViewGroup = builder.mediaContentViewGroup;
        extras = builder.extras;
        logoViewGroup = builder.logoViewGroup;
        dislikeView = builder.dislikeView;
    }

    public static class Builder {
        /**
         * The emptyMap initializer is replaced in the constructor by a mutable HashMap. Without
         * that, addExtra would throw UnsupportedOperationException on put.
         */
        protected Map<String, View> extras = Collections.emptyMap();
        protected ViewGroup containerViewGroup;
        protected View titleTextView;
        protected View descriptionTextView;
        protected View callToActionButtonView;
        protected View iconImageView;
        protected View mediaContentViewGroup;
        protected View logoViewGroup;
        protected View dislikeView;

        /**
         * The root view group becomes containerViewGroup. Passing null is not rejected.
         */
        public Builder(ViewGroup rootViewGroup) {
            containerViewGroup = rootViewGroup;
            extras = new HashMap<>();
        }

        /**
         * 设置广告的标题视图
         */
        public Builder titleTextView(View titleView) {
            // Takes any View, while the description, call-to-action, icon, media and logo setters
            // require a specific widget type.
            titleTextView = titleView;
            return this;
        }

        /**
         * 设置广告的描述类视图
         */
        public Builder descriptionTextView(TextView descriptionView) {
            descriptionTextView = descriptionView;
            return this;
        }

        /**
         * 设置点击引导视图
         */
        public Builder callToActionButtonView(Button callToActionButton) {
            callToActionButtonView = callToActionButton;
            return this;
        }

        /**
         * 设置广告的icon视图
         */
        public Builder iconImageView(ImageView iconImage) {
            iconImageView = iconImage;
            return this;
        }

        /**
         * 设置广告的媒体内容视图
         */
        public Builder mediaContentViewGroup(ViewGroup mediaContentVG) {
            mediaContentViewGroup = mediaContentVG;
            return this;
        }

        /**
         * 设置广告的"广告来源"标识视图
         */
        public Builder logoViewGroup(ViewGroup logoVG) {
            logoViewGroup = logoVG;
            return this;
        }

        /**
         * 添加其它视图
         */
        public PAGViewBinder.Builder addExtra(String key, View view) {
            // A repeated key replaces the view stored under it.
            extras.put(key, view);
            return this;
        }

        /**
         * 以给定视图替换全部其它视图
         */
        public PAGViewBinder.Builder addExtras(Map<String, View> views) {
            // Replaces all extras added so far with a new HashMap copy of views, so later changes
            // to the caller's map do not reach the builder. A null map throws NullPointerException
            // from the HashMap constructor.
            extras = new HashMap<>(views);
            return this;
        }

        /**
         * Takes any View, with no type restriction.
         */
        public PAGViewBinder.Builder dislikeView(View view) {
            dislikeView = view;
            return this;
        }

        /**
         * No required-view check: any view that was never set is null in the binder.
         */
        public PAGViewBinder build() {
            return new PAGViewBinder(this);
        }
    }
}
