/*
 * Shows a flat list of GridItem entries in a grid where title entries fill a whole row and every
 * other entry takes one cell. getItemViewType, the span lookup and onBindViewHolder all ask
 * isTitle about the same position, so the holder that onCreateViewHolder builds for a view type
 * matches the cast made when binding. Title entries get an ItemHolder with a name and an icon.
 * Other entries get a TitleHolder whose row click reports the entry's text to the registered
 * listener.
 */
package app.bill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rs.account.ben.R;
import com.rs.account.ben.bean.GridItem;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Keeps the caller's own list, not a copy, and every position lookup reads it directly.
     */
    public List<GridItem> items;
    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public GridAdapter(Context context, List<GridItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        if (isTitle(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Requires the RecyclerView to use a GridLayoutManager, since any other manager fails this
        // cast. Example: with a span count of 3, a title fills all 3 cells and other entries take
        // one each, so three of them share a row.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isTitle(position)) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (isTitle(position)) {
            // Title positions were given view type 0, which onCreateViewHolder builds as an
            // ItemHolder, so this cast matches.
            ItemHolder holder= (ItemHolder)viewHolder;
            holder.nameText.setText(items.get(position).getText());
            holder.iconView.setImageResource(items.get(position).getDrawableId());
        } else {
            TitleHolder holder=(TitleHolder) viewHolder;
            holder.titleText.setText(items.get(position).getText());
            // The listener is read at click time, so one set after binding still gets clicks;
            // position is the one captured when this row was bound.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        listener.click(items.get(position).getText());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // view type 0 marks title entries (see getItemViewType)
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_item, parent, false);
            return new ItemHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_title, parent, false);
            return new TitleHolder(view);
        }

    }


    /**
     * Receives only the entry's text, not its position or the GridItem itself.
     */
    public interface OnItemClickListener {
        void click( String text);
    }

    /**
     * Used by the view type, span and bind code alike; a position outside the list throws just as
     * List.get does.
     */
    public final boolean isTitle(int position) {
        return items.get(position).isTitle();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public ImageView iconView;
        public ItemHolder(View itemView) {
            super(itemView);
            nameText=itemView.findViewById(R.id.tv_name);
            iconView=itemView.findViewById(R.id.iv_icon);
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        public View rootView;
        public  TitleHolder(View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.tv_group);
            rootView=itemView;
        }
    }
}
