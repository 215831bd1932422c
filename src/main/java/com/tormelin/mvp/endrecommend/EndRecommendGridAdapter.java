/*
 * Builds grid cells for recommended books, each showing a cover, an HTML-rendered name and an
 * HTML-rendered message. setItemSize stores a cover size, and createViewHolder copies it into each
 * new cell's cover layout params. GridViewHolder binds a Response_40026_BookInfo and tags the cell
 * with a tracking name taken from the book's online-read link.
 */
package com.tormelin.mvp.endrecommend;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.ImageLoader;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.BaseListAdapter;
import com.tormelin.zone.ndaction.NdActionBase;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class EndRecommendGridAdapter extends BaseListAdapter<ProtocolData.Response_40026_BookInfo, EndRecommendGridAdapter.GridViewHolder> {

    /**
     * Both fields stay 0 until setItemSize is called, and while either is zero or negative the
     * cover keeps its layout size.
     */
    private int itemWidth;
    private int itemHeight;

    public EndRecommendGridAdapter(Context context){
        super(context);
    }

    @Override
    protected GridViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflate(R.layout.grid_item_end_recommend_book);
        GridViewHolder holder = new GridViewHolder(convertView);

        // Only cells created after setItemSize get this size; cells that already exist keep the
        // size they had.
        if(this.itemWidth > 0 && this.itemHeight > 0 ){
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }

        return holder;
    }

    /**
     * Call this before the grid creates its cells. The values go straight into layout params,
     * which are measured in pixels.
     */
    public void setItemSize(int w ,int h){
        this.itemWidth = w;
        this.itemHeight = h;
    }
    
    public static class GridViewHolder extends BaseListAdapter.BaseViewHolder<ProtocolData.Response_40026_BookInfo> {
        private View rootView;
        RoundedImageView coverImage;
        TextView nameText;
        TextView readsText;

        public GridViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            this.coverImage = itemView.findViewById(R.id.cover);
            this.nameText = itemView.findViewById(R.id.name);
            this.readsText = itemView.findViewById(R.id.reads);
        }

        @Override
        protected void bindData(ProtocolData.Response_40026_BookInfo t) {
            // Errors while resolving the action name are printed and ignored, so the cover and
            // texts still bind.
            try {
                String name = NdActionBase.getActionName(t.readOnlineHref);
                if (!TextUtils.isEmpty(name)) {
                    rootView.setTag(R.id.style_click_track_position, name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageLoader.loadImage(coverImage, t.imgUrl);
            readsText.setText(Html.fromHtml(t.extMsg));
            nameText.setText(Html.fromHtml(t.bookName));
        }
    }
}
