/*
 * Parameter events: TsEventListener acts on StretchFactorChanged, NcEventListener on
 * NCParametersChanged.
 */
package app.audio;

public enum ParameterEvent {
    StretchFactorChanged,
    NCParametersChanged
}
