/*
 * Fills the subscription policy section of a layout with a services description and three policy
 * links. bindPolicy shows the section only when the support_subscribe resource is true and
 * PayAgentRegistry supports channel 12. Otherwise it hides the root view and binds nothing. The
 * description is reformatted HTML whose links open through NdActionDispatcher. Each policy line
 * pairs a label with its URL via HtmlFormatter.formatPair.
 */
package com.tormelin.pay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.AppConstants;
import com.tormelin.R;
import com.tormelin.commonutils.ActivityUtil;
import com.tormelin.common.view.HtmlWrapper;
import com.tormelin.frameutil.ResourceUtil;
import com.tormelin.libutil.HtmlFormatter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.style.StyleHelper;
import com.ralmetix.app.PayAgentRegistry;

public class PolicyViewHolder {

    private View rootView;
    private TextView policyTerms;
    private TextView policyPrivacy;
    private TextView policyRefund;
    private final TextView serviceContent;

    public PolicyViewHolder(View rootView) {
        this.policyTerms = rootView.findViewById(R.id.policy1);
        this.policyPrivacy = rootView.findViewById(R.id.policy2);
        this.policyRefund = rootView.findViewById(R.id.policy3);
        this.serviceContent = rootView.findViewById(R.id.service_content_tv);
        this.rootView = rootView;
    }

    public void bindPolicy(Context context) {
        boolean supportGP = ResourceUtil.getBoolean(R.bool.support_subscribe) && PayAgentRegistry.isDeviceSupported(context, 12);

        rootView.setVisibility(supportGP ? View.VISIBLE : View.GONE);

        if (supportGP) {
            String str = context.getString(R.string.subscription_services_content);
            // After formatting, the replacements that follow turn bold tags into a fixed-colour
            // font tag and collapse any run of two or more br tags, including whitespace between
            // them, into one, so "a<br>\n<br>b" becomes "a<br>b".
            str = HtmlFormatter.format(str);
            //去除加粗部分
            str = str.replace("<b>", "<font color='#333333'>")
                    .replace("</b>", "</font>")
                    .replaceAll("(<[b|B][r|R]>\\s*){2,}", "<br>");
            // Links in the description open through NdActionDispatcher; a click is ignored when
            // the context does not resolve to an Activity.
            HtmlWrapper.setHtmlText(context, serviceContent, StyleHelper.parse(str),
                    new SimpleUrlSpan.OnUrlClickListener() {
                        @Override
                        public void onClick(String url, View widget) {
                            Activity activity = ActivityUtil.getActivity(context);
                            if (activity != null) {
                                NdActionDispatcher.from(activity).openUrl(url, false);
                            }
                        }
                    }, context.getResources().getColor(R.color.uniform_text_3));

            // All three lines use vip2_policy_color; the terms URL comes from resources, and the
            // privacy URL comes from AppConstants.
            HtmlWrapper.setHtmlText(context, policyTerms, HtmlFormatter.formatPair(ResourceUtil.getString(R.string.common_service_policy), ResourceUtil.getString(R.string.url_terms)), null, context.getResources().getColor(R.color.vip2_policy_color));
            HtmlWrapper.setHtmlText(context, policyPrivacy, HtmlFormatter.formatPair(ResourceUtil.getString(R.string.user_privacy), AppConstants.servicePolicyUrl), null, context.getResources().getColor(R.color.vip2_policy_color));
            // The refund label is either the refund policy or the subscription agreement text,
            // chosen by is_stories_product, while the URL is always auto_tip_agreement.
            HtmlWrapper.setHtmlText(context, policyRefund, HtmlFormatter.formatPair(ResourceUtil.getString(ResourceUtil.getBoolean(R.bool.is_stories_product) ? R.string.common_refund_policy : R.string.tip_agreement_subscription), ResourceUtil.getString(R.string.auto_tip_agreement)), null, context.getResources().getColor(R.color.vip2_policy_color));
        }
    }
}
