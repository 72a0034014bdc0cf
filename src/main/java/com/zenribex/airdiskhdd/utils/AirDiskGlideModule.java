package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * The app's Glide module; Glide's annotation processor generates GlideApp in this package from
 * it. Every http(s) load (GlideUrl, and the String/Uri models Glide turns into one) goes through
 * ExpandHttpUrlFetcher: images over OkHttp with the ProgressInterceptor, so ProgressManager
 * listeners get progress, videos and music as a frame or cover picture.
 */
@GlideModule
public final class AirDiskGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new ExpandHttpUrlLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * Hands each GlideUrl to a new ExpandHttpUrlFetcher; the GlideUrl (its cache key) is the key.
     */
    public static class ExpandHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public ExpandHttpUrlLoader(OkHttpClient client) {
            this.client = client;
        }

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
            return new LoadData<>(model, new ExpandHttpUrlFetcher(model, client));
        }

        @Override
        public boolean handles(@NonNull GlideUrl model) {
            return true;
        }

        public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
            private final OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ExpandHttpUrlFetcher.ProgressInterceptor())
                    .build();

            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new ExpandHttpUrlLoader(client);
            }

            @Override
            public void teardown() {
            }
        }
    }
}
