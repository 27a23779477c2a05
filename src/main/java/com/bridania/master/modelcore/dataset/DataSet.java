package com.bridania.master.modelcore.dataset;

/**
 * A set of models that a screen loads together, cached by ModelCore under the screen's key.
 */
public class DataSet {

    /**
     * load and reload run off the main thread; onReady runs on it, also with a null result.
     */
    public interface DataSetLoader {
        DataSet load();

        DataSet reload(DataSet old);

        void process(DataSet dataSet, Object o);

        void onReady(DataSet dataSet);
    }
}
