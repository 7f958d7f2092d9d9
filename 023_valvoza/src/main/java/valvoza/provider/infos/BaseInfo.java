/*
 * Empty abstract base that makes its info subclasses Serializable.
 */
package valvoza.provider.infos;

import java.io.Serializable;

public abstract class BaseInfo implements Serializable {
}
