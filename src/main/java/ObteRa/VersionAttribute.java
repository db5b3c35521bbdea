package ObteRa;

class VersionAttribute extends Asn1Element
{
    public VersionAttribute()
    {
        // Tag 4 is the ASN.1 OCTET STRING tag.
        tag = 4;
    }

    @Override
    public void encodeTo(Asn1Writer pkcs)
        throws Asn1Exception
    {
        pkcs.writeTagged(value, tag);
    }
}
