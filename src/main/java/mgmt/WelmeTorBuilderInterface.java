/*
 * Supplies the WelmeTor that MIRController gives each command executor.
 */
package mgmt;

import welmetor.WelmeTor;

interface WelmeTorBuilderInterface {
    public WelmeTor WelmeTorBuilder();
}
