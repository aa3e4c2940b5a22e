/*
 * Lets callers register a listener to receive changed-value id arrays.
 */
package be.rensavo.db;

public interface ChangedValuesPublisher {

    public void registerListener(ChangedValuesListener listener);

}
