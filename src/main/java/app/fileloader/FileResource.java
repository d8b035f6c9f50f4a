/*
 * Wraps a File as a Glide resource whose get() returns that same File.
 */
package app.fileloader;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource<File> {

    public FileResource(File file) {
        super(file);
    }
}
