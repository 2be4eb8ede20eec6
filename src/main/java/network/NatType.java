package network;

/** The kind of NAT a call's peer sits behind, as the call session reports it; the code names no kind yet. */
public enum NatType {
}
