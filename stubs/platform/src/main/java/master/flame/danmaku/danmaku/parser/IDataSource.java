// Stand-in for DanmakuFlameMaster's IDataSource: the loaded comment data.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
