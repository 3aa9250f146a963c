/*
 * Binder interface exposing a single boolean test on a string.
 */
package bluetooth.ipc;

import android.os.IInterface;

public interface StringPredicate extends IInterface {

    boolean test(String value);
}
