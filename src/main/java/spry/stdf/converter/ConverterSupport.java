package spry.stdf.converter;

// Licence check stand-in: no licence comes with this build, so it always refuses.
public class ConverterSupport
{
    public static boolean isLicensed()
    {
        return false;
    }
}
