/*
 * A mutable holder for one semantic entry: a POI string, its flag and its code, each null until
 * set and reset to null by clearSEMA for reuse.
 */
package cld.navi;

public class MscSpeechResultSEMA {
    private String POI = null;
    private String POIflag = null;
    private String POIkcode = null;
    MscSpeechResultSEMA(){}
    String getPOI(){return POI;}
    void setPOI(String poi){POI=poi;}
    String getPOIflag(){return POIflag;}
    void setPOIflag(String poiflag){POIflag=poiflag;}
    String getPOIkcode(){return POIkcode;}
    void setPOIkcode(String poikcode){POIkcode=poikcode;}
    void clearSEMA(){
        POI = null;
        POIflag = null;
        POIkcode = null;
    }
}
