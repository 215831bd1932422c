package com.tormelin.zone.style.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;

/**
 * A hero of the ranking areas: avatar with level badge, account name, greeting, statistics and a
 * star hint coloured by the hero style.
 */
public class StyleHeroView extends StyleAvatarView {

    /** Colours of a hero by star count. */
    public enum HeroStyle {
        NONE(R.color.style_hero_none_bg, R.color.style_hero_none_text),
        STAR(R.color.style_hero_star_bg, R.color.style_hero_star_text);

        private final int backgroundRes;
        private final int textColorRes;

        HeroStyle(int backgroundRes, int textColorRes) {
            this.backgroundRes = backgroundRes;
            this.textColorRes = textColorRes;
        }

        public static int getBackgroundRes(HeroStyle style) {
            return style.backgroundRes;
        }

        public static int getTextColorRes(HeroStyle style) {
            return style.textColorRes;
        }

        /**
         * STAR for a star count above zero, NONE otherwise (or when it is no number).
         */
        public static HeroStyle fromStar(String star) {
            return toStars(star) > 0 ? STAR : NONE;
        }
    }

    private final boolean moreInfo;
    private final ImageView levelView;
    private final TextView accountView;
    private final TextView helloView;
    private final TextView statView;
    private final TextView hintView;

    public StyleHeroView(Context context) {
        this(context, false);
    }

    /**
     * With moreInfo the statistics line is shown under the name.
     */
    public StyleHeroView(Context context, boolean moreInfo) {
        super(context);
        this.moreInfo = moreInfo;
        levelView = new ImageView(context);
        accountView = new TextView(context);
        helloView = new TextView(context);
        statView = new TextView(context);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.addView(accountView);
        info.addView(helloView);
        info.addView(statView);
        info.addView(hintView);
        addView(levelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(info, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        statView.setVisibility(moreInfo ? VISIBLE : GONE);
        helloView.setVisibility(GONE);
        setHint(0);
    }

    private static int toStars(String star) {
        try {
            return star == null ? 0 : Integer.parseInt(star.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setStyle(HeroStyle style) {
        hintView.setBackgroundResource(style.backgroundRes);
        hintView.setTextColor(getResources().getColor(style.textColorRes));
    }

    /**
     * Shows the star count; zero hides the hint.
     */
    public void setHint(int stars) {
        hintView.setText(stars > 0 ? getResources().getString(R.string.style_hero_stars, stars) : "");
        hintView.setVisibility(stars > 0 ? VISIBLE : GONE);
    }

    public void setHint(String stars) {
        setHint(toStars(stars));
    }

    public void setUserAccount(String account) {
        accountView.setText(account);
    }

    /**
     * A greeting string resource before the name; 0 shows none.
     */
    public void setFormatHello(int resId) {
        helloView.setVisibility(resId == 0 ? GONE : VISIBLE);
        if (resId != 0) {
            helloView.setText(resId);
        }
    }

    public void setStatInfo(String info) {
        statView.setText(info);
        statView.setVisibility(moreInfo && !TextUtils.isEmpty(info) ? VISIBLE : GONE);
    }

    /**
     * The level badge from its URL, or the resource when there is no URL.
     */
    public void setLevel(String url, int resId) {
        IDrawablePullover pullover = getDrawablePullover();
        if (!TextUtils.isEmpty(url) && pullover != null) {
            pullover.pullForImageView(url, levelView);
        } else {
            levelView.setImageResource(resId);
        }
    }
}
