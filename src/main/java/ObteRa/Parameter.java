package ObteRa;

/**
 * One input or output of a ParameterSet.
 */
class Parameter {
}
