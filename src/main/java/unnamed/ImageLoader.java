package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads an image file into an ImageView, transformed, or the placeholder when the file gives no
 * image. It keeps no cache, so every load reads the file again.
 */
public class ImageLoader {

    private String path;
    private AvatarTransformation transformation;
    private int placeholder;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader transform(AvatarTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    public ImageLoader cachePolicy(CachePolicy policy) {
        return this;
    }

    public ImageLoader skipMemoryCache(boolean skip) {
        return this;
    }

    public ImageLoader placeholder(int resId) {
        this.placeholder = resId;
        return this;
    }

    public void into(ImageView view) {
        Bitmap bitmap = BitmapUtil.decode(path);
        if (bitmap == null) {
            view.setImageResource(placeholder);
        } else {
            view.setImageBitmap(transformation == null ? bitmap : transformation.transform(bitmap));
        }
    }
}
