/*
 * Callback interface that receives a batch of long ids through a single method.
 */
package be.rensavo.db;

public interface ChangedValuesListener {

    public void valuesChanged(long[] ids);

}
