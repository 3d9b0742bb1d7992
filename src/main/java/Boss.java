/** The level boss: an enemy that the hero spawns once from the template sceneData[0][25] names. */
public final class Boss extends Enemy {
}
