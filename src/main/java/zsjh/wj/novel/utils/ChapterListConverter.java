package zsjh.wj.novel.utils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The threading of a store or network Single: work on the io threads, result on the main thread.
 * Used as a transformer: single.compose(ChapterListConverter::convert).
 */
public class ChapterListConverter {

    public static <T> SingleSource<T> convert(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
