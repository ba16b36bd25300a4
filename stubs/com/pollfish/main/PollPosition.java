// Stand-in for the PollFish survey SDK's position of its survey panel.
package com.pollfish.main;

public enum PollPosition { DEFAULT }
