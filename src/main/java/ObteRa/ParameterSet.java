package ObteRa;

/**
 * Holds a parameter set.
 *
 */
class ParameterSet {

   private Parameter[] inputs;
   private Parameter[] outputs;
   private int index;
   /**
    * Set nowhere in this class.
    */
   private int scratch;

   /**
    * Constructs a ParameterSet with the given parameters.
    * @param index the index of this parameter set
    * @param inputs the inputs for this parameter set
    * @param outputs the outputs for this parameter set
    */
   public ParameterSet (int index, Parameter[] inputs, Parameter[] outputs) {
      super();
      this.inputs = inputs;
      this.outputs = outputs;
      this.index = index;
   }

   /**
    * Gets this parameter set's index.
    * @return the index of this parameter set
    */
   public int getIndex () {
      return this.index;
   }

   /**
    * Returns the number of outputs for this parameter set.
    * @return the number of outputs for this parameter set
    */
   public int getOutputCount () {
      return outputs.length;
   }

   /**
    * Returns the number of inputs for this parameter set.
    * @return the number of inputs for this parameter set
    */
   public int getInputCount () {
      return inputs.length;
   }

   /**
    * Returns the output at the given index.
    * @return the output at the given index
    */
   public Parameter getOutput(int index) throws ServiceException {
      if (index > -1 && index < getOutputCount()) {
         return outputs[index];
      } else {
         throw new ServiceException(3, MessageCatalog.format("The index '{0}' is out of range.", Integer.valueOf(index)));
      }
   }

   /**
    * Returns the input at the given index.
    * @return the input at the given index
    */
   public Parameter getInput(int index) throws ServiceException {
      if (index > -1 && index < getInputCount()) {
         return inputs[index];
      } else {
         throw new ServiceException(3, MessageCatalog.format("The index '{0}' is out of range.", Integer.valueOf(index)));
      }
   }
}
