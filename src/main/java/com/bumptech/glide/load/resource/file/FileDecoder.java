/*
 * Acts as an identity decoder for files: handles accepts every source whatever the options, and
 * decode wraps the same File in a FileResource, ignoring width, height and options.
 */
package com.bumptech.glide.load.resource.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileDecoder implements ResourceDecoder<File, File> {
    @Override // com.bumptech.glide.load.ResourceDecoder
    public boolean handles(File source, Options options) {
        return true;
    }

    @Override // com.bumptech.glide.load.ResourceDecoder
    public Resource<File> decode(File source, int width, int height, Options options) {
        return new FileResource(source);
    }
}
