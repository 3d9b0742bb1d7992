// Stand-in for JSR 120 (javax.wireless.messaging), which no registry serves: only what XConnection uses.
package javax.wireless.messaging;

public interface MessageListener {
}
