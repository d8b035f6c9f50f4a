/*
 * Lets Glide treat a File as its own decoded result, wrapping it in a FileResource without reading
 * it.
 */
package app.fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileResourceDecoder implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(@NonNull File source, int width, int height, @NonNull Options options) {
        return new FileResource(source);
    }

    /**
     * Accepts every source, so this decoder never declines a File.
     */
    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        return true;
    }
}
