/**
 * A fixed table of eight int values, read by index.
 */
interface TileIndexTable {
    int[] indices = {0, 1, 2, 3, 4, 5, 0x33, 0x3a};
}
