// Stand-in for Forge's Dist: which side a class or listener belongs to.
package net.minecraftforge.api.distmarker;

/** The physical side. */
public enum Dist { CLIENT, DEDICATED_SERVER }
