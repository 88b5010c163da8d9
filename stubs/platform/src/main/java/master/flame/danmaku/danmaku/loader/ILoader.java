// Stand-in for DanmakuFlameMaster's ILoader: reads a comment file into a data source.
package master.flame.danmaku.danmaku.loader;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    void load(InputStream in) throws IOException;

    IDataSource<?> getDataSource();
}
