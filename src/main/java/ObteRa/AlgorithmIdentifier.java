package ObteRa;

/**
 * AlgorithmIdentifier: the algorithm's OID and its parameters (NULL unless set).
 */
class AlgorithmIdentifier extends DerSequence {
  DerOid algorithm = new DerOid();
  DerElement parameters = new DerElement(5);

  @Override
  Object[] parts() {
    return new Object[] { algorithm, parameters };
  }
}
