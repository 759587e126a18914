/*
 * Fills one row per entry of ShapeBlurActivity.iconIds and shares the static selectedPosition with
 * ShapesAdapter, which reads it for its count and images. A click stores its row's index there,
 * then refreshes both lists.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.ShapeBlurActivity;

/**
 * The shape category tabs. The chosen one shows its selected icon; choosing one shows its shapes.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public final ShapeBlurActivity activity;

    public CategoryAdapter(ShapeBlurActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public final Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull Holder holder, int position) {
        // Only the row equal to selectedPosition reads selectedIconIds. With selectedPosition 2,
        // row 2 gets selectedIconIds[2] and every other row gets its iconIds entry.
        holder.icon.setImageResource(position == ShapeBlurActivity.selectedPosition
                ? ShapeBlurActivity.selectedIconIds[position] : ShapeBlurActivity.iconIds[position]);
        holder.itemView.setOnClickListener(new CategoryClickListener(position));
    }

    @Override
    public final int getItemCount() {
        return ShapeBlurActivity.iconIds.length;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.categoryIcon);
        }
    }

    public final class CategoryClickListener implements View.OnClickListener {
        public final int position;

        public CategoryClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            ShapeBlurActivity.selectedPosition = position;
            // Every row is rebound, so the old selection's icon reverts. The shapes list is
            // refreshed after the index is stored, since it reads that index.
            notifyDataSetChanged();
            ShapeBlurActivity.shapesAdapter.notifyDataSetChanged();
        }
    }
}
