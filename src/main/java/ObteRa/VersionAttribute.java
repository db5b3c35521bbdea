/*
 * ASN.1 element whose encode writes its content under universal tag 4, OCTET STRING.
 */
package ObteRa;

class VersionAttribute extends Asn1Element
{
    public VersionAttribute()
    {
        tag = 4;
    }

    @Override
    public void encode(EncodedWriter writer)
        throws Asn1Exception
    {
        writer.writeElement(content, tag);
    }
}
