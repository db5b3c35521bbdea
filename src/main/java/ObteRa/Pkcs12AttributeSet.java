/*
 * Encodes a set of PKCS#12 attributes as an ASN.1 SET, tag 49 (0x31). Members go to a separate
 * writer first, so a member of the wrong type throws before anything reaches the caller's writer.
 */
package ObteRa;

class Pkcs12AttributeSet extends Asn1ElementSet
{
    public Pkcs12AttributeSet()
    {
        tag = 49;
    }

    @Override
    public void encode(EncodedWriter writer)
        throws Asn1Exception
    {
        EncodedWriter memberWriter = new EncodedWriter();
        for(int i = 0; i < elements.size(); i++)
            if(elements.get(i) instanceof Pkcs12Attribute)
                ((Pkcs12Attribute)elements.get(i)).encode(memberWriter);
            else
                throw new Asn1Exception(Asn1Object.TYPE_ERROR_CODE, "Type validation error in PKCS12AttrSet.");

        memberWriter.wrap(tag);
        writer.write(memberWriter.toByteArray());
    }

    @Override
    protected Asn1Element createElement()
    {
        // New members from this factory are Pkcs12Attribute, the only type encode accepts.
        return new Pkcs12Attribute();
    }
}
