package adapter;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.R;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.ShapeBlurActivity;
import com.ralrivia.hdcamera.selfiecamera.iphone14pro.iphone14procamera.shapeblur.TouchImageView;

/**
 * The shapes of the chosen category. Choosing one puts that shape, sharp, in the middle of the
 * picture.
 */
public final class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.Holder> {
    public final ShapeBlurActivity activity;

    public ShapesAdapter(ShapeBlurActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public final Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_shape, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull Holder holder, int position) {
        // Rows of shapeImageIds are categories and columns are shapes. The row is read at bind
        // time, so a category change only shows after a rebind.
        holder.shape.setImageResource(ShapeBlurActivity.shapeImageIds[ShapeBlurActivity.selectedPosition][position]);
        holder.itemView.setOnClickListener(new ShapeClickListener(position));
    }

    @Override
    public final int getItemCount() {
        // The count follows the chosen category, so categories may hold different numbers of
        // shapes.
        return ShapeBlurActivity.shapeImageIds[ShapeBlurActivity.selectedPosition].length;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView shape;

        public Holder(View itemView) {
            super(itemView);
            shape = itemView.findViewById(R.id.shapeThumb);
        }
    }

    public final class ShapeClickListener implements View.OnClickListener {
        public final int position;

        public ShapeClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            TouchImageView imageView = ShapeBlurActivity.imageView;
            int row = ShapeBlurActivity.selectedPosition;
            imageView.shapeRow = row;
            imageView.shapeColumn = position;
            // shapeRawIds must be laid out like shapeImageIds, so that the same row and column
            // give the resource matching the thumbnail that was tapped.
            imageView.rawResId = ShapeBlurActivity.shapeRawIds[row][position];
            // The shape waits off screen until one is chosen; it then starts in the middle of the
            // view, which onMeasure worked out. A copy, so dragging leaves the middle as it is.
            imageView.translation = new PointF(imageView.center.x, imageView.center.y);
            // Runs only after the row, column, resource and start point are all set.
            imageView.initShapes();
            imageView.invalidate();
        }
    }
}
