/*
 * Loads one named asset from the app package and registers it. The asset is opened through the
 * context's asset manager and wrapped in an AssetStream. The raw stream is then closed, and the
 * wrapper is handed to ResourceRegistry. A missing asset fails initialization with an
 * IllegalStateException that names the asset.
 */
package app.asset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import jc.AssetStream;
import jc.Initializer;
import jc.ResourceRegistry;

final class AssetTask extends Initializer {

    @Override
    protected void initialize() {
        InputStream inputStream = null;
        AssetStream assetStream;
        // The raw stream is closed in finally whether or not the AssetStream constructor throws; a
        // failure while closing is ignored. After this block assetStream is always assigned,
        // because the catch always throws.
        try {
            inputStream = this.context.getAssets().open(this.assetName);
            assetStream = new AssetStream(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(this.assetName + " missing from assets", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        ResourceRegistry.register(assetStream);
    }

    private final Context context;
    private final String assetName;

    AssetTask(Context context, String str) {
        this.context = context;
        this.assetName = str;
    }
}
