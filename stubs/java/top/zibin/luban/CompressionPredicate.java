// Stand-in for Luban (top.zibin.luban), which no registry here serves.
package top.zibin.luban;

public interface CompressionPredicate {
    /**
     * @return whether the image at path is to be compressed
     */
    boolean apply(String path);
}
