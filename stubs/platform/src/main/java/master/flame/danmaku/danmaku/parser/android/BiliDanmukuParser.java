// Stand-in for DanmakuFlameMaster's BiliDanmukuParser: reads <d p="seconds,type,size,color,...">text</d> items.
package master.flame.danmaku.danmaku.parser.android;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {
    private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        Matcher m = ITEM.matcher(data == null ? "" : data.toString());
        while (m.find()) {
            String[] p = m.group(1).split(",");
            if (p.length < 4) {
                continue;
            }
            BaseDanmaku d = DanmakuFactory.createDanmaku(Integer.parseInt(p[1]), 0, 0, 1f);
            d.time = (long) (Float.parseFloat(p[0]) * 1000);
            d.textSize = Float.parseFloat(p[2]);
            d.textColor = (int) Long.parseLong(p[3]) | 0xFF000000;
            // The text is kept raw, so XML entities stay undecoded, unlike the library's XML
            // parser.
            d.text = m.group(2);
            result.add(d);
        }
        return result;
    }
}
