package connection;

/**
 * Implemented by the customer's network manager, which CustomerCoreManager.getConnection returns.
 */
public interface ConnectionImpl extends ConnectionInfo {
}
