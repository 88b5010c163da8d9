// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory: a loader that reads the whole stream as UTF-8 text.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        // An unknown tag throws here and the case must match, whereas the library compares
        // ignoring case and returns null for an unknown tag.
        if (!TAG_BILI.equals(tag)) {
            throw new IllegalArgumentException("unknown loader " + tag);
        }
        return new ILoader() {
            private String text;

            @Override
            public void load(InputStream in) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                text = out.toString("UTF-8");
            }

            @Override
            public IDataSource<String> getDataSource() {
                return () -> text;
            }
        };
    }
}
