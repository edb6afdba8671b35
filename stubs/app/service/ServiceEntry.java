package app.service;

/**
 * Part of the stand-in for the SMS billing service: one registered service.
 */
public class ServiceEntry {
    public byte code;
    public byte count;
    public String title;
    public String text;
}
