// Stand-in for the support library's Fragment, which no registry here serves: AndPermission has an overload on it that javac must see.
package android.support.v4.app;

public class Fragment {
}
