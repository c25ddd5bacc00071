package cld.navi;

/**
 * The TNC handler of the LC form. It is not created while AppConfig.mUseLCTNC is false.
 */
public class LCTNCHandlerReceiver {
}
