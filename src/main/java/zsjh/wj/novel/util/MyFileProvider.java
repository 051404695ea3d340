/*
 * Empty subclass of the support FileProvider, giving the app its own provider class to declare.
 */
package zsjh.wj.novel.util;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
