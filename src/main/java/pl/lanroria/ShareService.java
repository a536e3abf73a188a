/*
 * Callback through which MainClass's SHARE and SEND buttons store and send the printout.
 */
package pl.lanroria;

interface ShareService{

    String store(boolean shouldGived);
    void share();
}
